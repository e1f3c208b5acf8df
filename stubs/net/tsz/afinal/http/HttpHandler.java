// Stand-in for the afinal library's HttpHandler (not served by any registry): runs one download and can stop it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载任务
 */
public class HttpHandler<T> implements Runnable {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final AtomicBoolean finished = new AtomicBoolean();
	private final String url;
	private final File target;
	private final boolean isResume;
	private final AjaxCallBack<T> callBack;
	private volatile boolean stopped;

	public HttpHandler(String url, File target, boolean isResume, AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.isResume = isResume;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			long start = isResume && target.exists() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			File parent = target.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			long length = conn.getContentLengthLong();
			long count = length < 0 ? -1 : start + length;
			long current = start;
			long last = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, start > 0)) {
				byte[] buf = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					// Progress is throttled to a fixed 100 ms in this stub, whereas afinal's
					// AjaxCallBack decides the rate, and whether progress is reported at all,
					// through its progress settings.
					if (SystemClock.uptimeMillis() - last >= 100) {
						last = SystemClock.uptimeMillis();
						loading(count, current);
					}
				}
			}
			if (stopped) {
				throw new IOException("stopped");
			}
			loading(count < 0 ? current : count, current);
			finish(null);
		} catch (Exception e) {
			finish(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 停止下载，未结束时回调一次 onFailure
	 */
	public void stop() {
		stopped = true;
		finish(new IOException("stopped"));
	}

	private void loading(final long count, final long current) {
		if (finished.get()) {
			return;
		}
		// Only onLoading, onSuccess and onFailure are ever posted here; this stub never calls the
		// callback's onStart.
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	/** 只回调一次结果：e 为 null 时成功 */
	private void finish(final Exception e) {
		if (!finished.compareAndSet(false, true)) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (e == null) {
					callBack.onSuccess(target);
				} else {
					callBack.onFailure(e);
				}
			}
		});
	}
}
