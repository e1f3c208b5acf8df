/*
 * Declares one boolean hook, setCanCancel, for loading dialogs to implement.
 */
package cn.com.dordaren.base.activity;

public interface LoadingDialogCanCancel {
	public abstract boolean setCanCancel();

}
