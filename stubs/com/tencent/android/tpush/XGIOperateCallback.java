// Stand-in for the push SDK's XGIOperateCallback (not served by any registry): result callback of registerPush.
package com.tencent.android.tpush;

/**
 * 推送操作结果回调
 */
public interface XGIOperateCallback {

	/**
	 * 操作成功
	 *
	 * @param data 结果数据（注册时为 token）
	 * @param flag 标志
	 */
	void onSuccess(Object data, int flag);

	/**
	 * 操作失败
	 *
	 * @param data    结果数据
	 * @param errCode 错误码
	 * @param msg     错误信息
	 */
	void onFail(Object data, int errCode, String msg);
}
