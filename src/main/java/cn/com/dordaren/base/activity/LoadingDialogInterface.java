/*
 * The same single boolean setCanCancel hook, declared as a separate interface type.
 */
package cn.com.dordaren.base.activity;

public interface LoadingDialogInterface {
	public abstract boolean setCanCancel();
}
