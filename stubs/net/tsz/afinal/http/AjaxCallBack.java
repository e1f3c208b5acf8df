// Stand-in for the afinal library's AjaxCallBack (not served by any registry): request callbacks, run on the main thread.
package net.tsz.afinal.http;

/**
 * 请求回调，均在主线程调用
 */
public abstract class AjaxCallBack<T> {

	/**
	 * 下载进度
	 *
	 * @param count   总长度
	 * @param current 已下载长度
	 */
	public void onLoading(long count, long current, Object... objects) {
	}

	/**
	 * 成功
	 *
	 * @param o 结果
	 */
	public void onSuccess(Object o, Object... objects) {
	}

	/**
	 * 失败（含被停止）
	 *
	 * @param e 异常
	 */
	public void onFailure(Exception e, Object... objects) {
	}
}
