// Stand-in for the afinal library's FinalHttp (not served by any registry): file download over HttpURLConnection.
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * 网络请求
 */
public class FinalHttp {

	/**
	 * 在后台线程下载文件
	 *
	 * @param url      地址
	 * @param target   保存路径
	 * @param isResume 是否断点续传
	 * @param callBack 回调（主线程）
	 * @return 可停止下载的 HttpHandler
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), isResume, callBack);
		new Thread(handler, "FinalHttp-download").start();
		return handler;
	}
}
