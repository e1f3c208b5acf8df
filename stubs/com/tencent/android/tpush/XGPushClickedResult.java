// Stand-in for the push SDK's XGPushClickedResult (not served by any registry): the push message the user tapped.
package com.tencent.android.tpush;

/**
 * 用户点击的推送消息
 */
public class XGPushClickedResult {

	/** 打开界面的 intent 中携带自定义内容的 extra 键 */
	public static final String CUSTOM_CONTENT = "com.tencent.android.tpush.custom_content";

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/**
	 * 取得自定义内容
	 *
	 * @return 自定义内容
	 */
	public String getCustomContent() {
		return customContent;
	}
}
