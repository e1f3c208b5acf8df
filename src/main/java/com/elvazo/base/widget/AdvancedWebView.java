/*
 * Lets HTML file inputs in this WebView open a system content picker. Any WebChromeClient set on
 * the view is wrapped: progress, title and geolocation prompts go to the given client, while
 * file-chooser requests save the page's callback and start an ACTION_GET_CONTENT activity. The
 * hosting Activity must pass its onActivityResult to this view so the saved callback gets the
 * chosen Uri or null.
 */
package com.elvazo.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持网页选择文件(input type=file)的WebView
 */
public class AdvancedWebView extends WebView {
	// 选择文件的请求码
	private static final int REQUEST_CODE_FILE_PICKER = 51426;

	// 等待选择结果的网页回调
	private ValueCallback<Uri[]> mFileCallback;

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes through the overriding setter, so file choosing works even if no other client is
		// set later.
		setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 包装传入的WebChromeClient，文件选择由本控件处理
	 */
	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				client.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				client.onReceivedTitle(view, title);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				client.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				mFileCallback = filePathCallback;
				String[] types = fileChooserParams.getAcceptTypes();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(types.length == 1 && types[0].contains("/") ? types[0] : "*/*");
				((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
				return true;
			}
		});
	}

	/**
	 * 把选择的文件交给网页，取消或无数据时为null
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_FILE_PICKER || mFileCallback == null) {
			return;
		}
		Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		mFileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
		// With the callback cleared, a later result with the same request code is ignored.
		mFileCallback = null;
	}
}
