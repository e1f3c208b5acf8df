// Stand-in for the mPOS SDK's Constants (SDK not served by any registry).
package com.chinaums.mpos;

/**
 * SDK常量
 */
public class Constants {
	/** 日志标签 */
	public static final String BASE_TAG = "UmsMpos";
}
