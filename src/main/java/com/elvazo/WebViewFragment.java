/*
 * Shows a web page in an AdvancedWebView and links it to the app. A JavaScript interface lets the
 * page call in, and the fragment calls back into the page with javascript: URLs for auto-login,
 * push tokens, photo and barcode results, payment results and message links. The newInstance
 * arguments set the URL, title and nav bar behaviour. initData sets up the view, loads the page
 * after a delay and schedules auto-login. The progress, page-finished and error callbacks share
 * isLoadFail and mProgress to switch between the page and a reload view.
 */
package com.elvazo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.elvazo.JavaScript.BaseJavaScriptInterface;
import com.elvazo.app.R;
import com.elvazo.base.AppInterface;
import com.elvazo.base.Contents;
import com.elvazo.base.MApp;
import com.elvazo.base.Setting;
import com.elvazo.base.activity.BaseMFragmentEventBus;
import com.elvazo.base.dialog.PickerImageDialog;
import com.elvazo.base.entity.LoginResult;
import com.elvazo.base.utils.BitmapsUtil;
import com.elvazo.base.utils.CommonUtil;
import com.elvazo.base.widget.AdvancedWebView;
import com.elvazo.entity.UserInfo;
import com.elvazo.entity.XGPushEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.Date;

@SuppressLint("NewApi")
public class WebViewFragment extends BaseMFragmentEventBus {

	/**
	 * A result with this request code has its "result" extra handed to the page's onBarCodeResult.
	 */
	public final static int CAPTURE_BARCODE_REQUEST_CODE = 4128;

	/**
	 * Each factory fills a subset of "url", "title", "hideNavBack" and "allowShowNav". A key left
	 * out reads back as null or false in getNavTitle and initData.
	 */
	public static BaseFragment newInstance(String url) {
		BaseFragment mFragment = new WebViewFragment();

		Bundle b = new Bundle();
		b.putString("url", url);

		mFragment.setArguments(b);

		return mFragment;
	}

	public static BaseFragment newInstance(String url, String title, boolean isRoot) {
		BaseFragment mFragment = new WebViewFragment();

		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("title", title);
		b.putBoolean("hideNavBack", isRoot);

		mFragment.setArguments(b);

		return mFragment;
	}

	public static BaseFragment newInstance(String url, boolean allowShowNav) {
		BaseFragment mFragment = new WebViewFragment();

		Bundle b = new Bundle();
		b.putString("url", url);
		b.putBoolean("allowShowNav", allowShowNav);

		mFragment.setArguments(b);

		return mFragment;
	}

	private AdvancedWebView mWebView;
	private BaseJavaScriptInterface mJavaScriptInterface;
	private String mTitle;
	private View mReload;
	private String mUrl;
	/**
	 * Set by onReceivedError and cleared only by loadWebData, so after an error the finish
	 * handlers keep the reload view until the next reload.
	 */
	private boolean isLoadFail; // 加载失败
	/**
	 * onPageFinished acts only once this holds 100, the value last reported by onProgressChanged.
	 */
	private int mProgress; // 进度
	private boolean mAllowShowNav;
	private ProgressBar mProgressBar;
	
	 protected ValueCallback<Uri> mUploadMessage;
	 /**
	  * Set by getPhoto and sent back unchanged in the onGetPhotoResult call, so the page can match
	  * the image to its request.
	  */
	 private String custom;

	@Override
	public String getNavTitle() {
		// A null or empty title lets onReceivedTitle put the page's own title in the nav bar.
		mTitle = getArguments().getString("title");
		return mTitle;
	}

	@Override
	public int getContentViewResource() {
		return R.layout.webview_fragment;
	}

	@Override
	public void initComponent() {
		mReload = getView().findViewById(R.id.webview_fragment_reloadView);
		mWebView = (AdvancedWebView) getView().findViewById(R.id.webview_fragment_webview);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.base_nav_progressBar);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		boolean hideNavBack = getArguments().getBoolean("hideNavBack");
		mAllowShowNav = getArguments().getBoolean("allowShowNav");

		if (hideNavBack) {
			hideBackBtn();
			hideNavBar();
		}

		// Places the content below the nav bar, so the bar stays visible and does not cover the
		// page; without this flag the bar is hidden 300 ms after a load.
		if (mAllowShowNav) {
			View contentView = getView().findViewById(R.id.base_fragment_content);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.base_fragment_navBar);
			contentView.setLayoutParams(params);
		}

		mUrl = getArguments().getString("url");
		
		LogUtil.d("url", mUrl + "");

		// Must run before loadWebData so the clients and JS interface are in place before the
		// first load.
		initWebView();

		// 隐藏失败页面
		mReload.setVisibility(View.GONE);

		// 加载
		loadWebData();

		// Auto-login is tried here and again after each finished page while not logged in.
		autoLogin();
		
		getView().findViewById(R.id.button).setVisibility(View.GONE);
		getView().findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void setListener() {
		// 重新加载按钮
		mReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWebData(); //加载数据
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// mWebView is set to null so that delayed runnables, which check it first, skip their work
		// after destruction.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		super.onDestroy();
	}

	// 初始化WebView
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mJavaScriptInterface = new BaseJavaScriptInterface(this);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach BaseJavaScriptInterface under this name; it is built with this
		// fragment.
		mWebView.addJavascriptInterface(mJavaScriptInterface, BaseJavaScriptInterface.JS_INVOLVE_ANDROID_NAME);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setGeolocationEnabled(true); // 启用地理定位
		// Every load goes to the network instead of the HTTP cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setGeolocationEnabled(true); // 开启地理定位
		mWebView.getSettings().setGeolocationDatabasePath(Setting.DIR_DB); // 设置定位的数据库路径
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Appends "/" + the interface name + "/android_" + the device id to the default agent, so
		// pages can tell they run in the app.
		mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "/" + BaseJavaScriptInterface.JS_INVOLVE_ANDROID_NAME + "/android_" + Utils.getDeviceId());
		
		LogUtil.d("UserAgent", mWebView.getSettings().getUserAgentString());

		// 设置WebChromeClient
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				if(Utils.isNull(mTitle)){
					setNavTitle(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress = newProgress;
				
				mProgressBar.setProgress(mProgress);
				
				// At 100 the bar is reset to 0. Unless the load failed, the reload view is hidden
				// and, without allowShowNav, the nav bar is hidden 300 ms later.
				if (mProgress == 100) {
					
					mProgressBar.setProgress(0);
					
					if (!isLoadFail) {
						// 隐藏失败页面
						if (mProgress == 100) {
							mReload.setVisibility(View.GONE);
							if (!mAllowShowNav && mWebView != null) {
								mWebView.postDelayed(new Runnable() {
									@Override
									public void run() {
										hideNavBar(true);
									}
								}, 300);
							}
						}
					}
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Location is granted only to origins that AppInterface.isAppUrl accepts, and the
				// grant is not kept.
				callback.invoke(origin, AppInterface.isAppUrl(origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		// 设置WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning true means the WebView never navigates by itself: app URLs are loaded
				// here explicitly, and nothing happens once mWebView is null.
				if (mWebView != null) {
					if (AppInterface.isAppUrl(url)) {
						mWebView.loadUrl(url);
					} else {
						// 外部地址交给浏览器打开，不在带JS接口的WebView中加载
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Acts only when progress has reached 100; 300 ms later it hides the nav bar and
				// starts auto-login if no one is logged in. autoLogin then waits another 1000 ms.
				if (!isLoadFail) {
					// 隐藏失败页面
					if (mProgress == 100) {
						mReload.setVisibility(View.GONE);
						if (!mAllowShowNav && mWebView != null) {
							mWebView.postDelayed(new Runnable() {
								@Override
								public void run() {
									hideNavBar(true);
									
									if (!Contents.LOGIN_STATUS) {
										autoLogin();
									}
								}
							}, 300);
						}
						
						mProgressBar.setProgress(0);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the nav bar and the reload view, and marks the load failed so later finish
				// callbacks leave the reload view up.
				isLoadFail = true;
				showNavBar();
				mReload.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	// 加载数据
	public void loadWebData() {
		// Clears the failure flag, restores the configured title and loads mUrl after 250 ms. The
		// delayed task checks mWebView again because the fragment may be destroyed in the
		// meantime.
		isLoadFail = false;
		setNavTitle(mTitle);
		if (mWebView != null) {

			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl(mUrl);
					}
				}
			}, 250);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// 8888 reloads the page, 2542 takes the image path stored by PickerImageDialog, and 2254
		// resolves the returned Uri to a file path.
		if (requestCode == 8888) {
            loadWebData();
        } else if (requestCode == 2542) {
        	String path = PickerImageDialog.capturePath;   
        	handleImage(path);
		} else if (requestCode == 2254) {
			// Without mounted external storage only a toast is shown. A null data intent or a
			// failed path lookup ends in the catch block, which only prints the trace.
			if (!Environment.getExternalStorageState().equals(  
	                Environment.MEDIA_MOUNTED)) {  
				Utils.showToast("SD卡不可用");
	        } else {
	        	try {
	        		Uri uri = data.getData();
	        		String path = PickerImageDialog.getPath(getActivity(), uri);                        //从返回的结果中获得文件的绝对路径
	        		handleImage(path);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		} else if(requestCode == CAPTURE_BARCODE_REQUEST_CODE){
			// A null intent is ignored. String.valueOf turns a missing result into "null", and
			// quote escapes the text: abc"d becomes "abc\"d".
			if(data != null){
				String result = data.getStringExtra("result");
				// 扫码结果作为JS字符串字面量转义后传入
				mWebView.loadUrl("javascript:onBarCodeResult(" + JSONObject.quote(String.valueOf(result)) + ")");
			}
		} else {
			// Any other request code goes to AdvancedWebView.onActivityResult.
			mWebView.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
		/**
		 * A null path is ignored. The image is compressed, saved and Base64-encoded; if encoding
		 * throws, an empty image string is still sent together with custom.
		 */
		public void handleImage(String path) {
		if (path != null) {
		Log.d("图片地址", "path：" + path);							
		Bitmap bitmap = startPhotoZoom(path);
		
		if (bitmap != null) {
			String image = "";
			try {
				image = Utils.getBase64EncodeString(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWebView.loadUrl("javascript:onGetPhotoResult({'custom':'" + custom + "', 'image':'" + image + "'})");
		} 
    }
}

//图片缩放
private Bitmap startPhotoZoom(String uri) {
	// BitmapsUtil.compressBitmap is called with 350 by 350; a null result returns null before
	// anything is saved.
	Bitmap photo = BitmapsUtil.compressBitmap(uri, 350, 350);
	
	if (photo == null) {
		return null;
	} else {
		// The copy keeps the source file name: for /a/b/p.jpg it is saved as Setting.DIR_IMAGE +
		// "p.jpg".
		BitmapsUtil.saveBitmap(photo, Setting.DIR_IMAGE + new File(uri).getName());
	}
	
	return photo;
}

private void autoLogin() {
	// Works only with user info cached by an earlier login event and a live web view.
	final String userInfojson = MApp.setting.getCache("userInfo");
	if(Utils.isNotNull(userInfojson) && mWebView != null){
		UserInfo userInfo = GsonUtils.getSingleBean(userInfojson, UserInfo.class);
		
		mWebView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// One second later a new UserInfo carries the cached secCode as autoLoginKey, the
				// current millisecond time as rand, and MD5 of device id + rand as code. For a
				// rand of "12345" the code is MD5(deviceId + "12345").
				UserInfo info = new UserInfo();
				info.setAutoLoginKey(userInfo.getSecCode());
				info.setRand(new Date().getTime() + "");
				info.setCode(CommonUtil.string2MD5(Utils.getDeviceId() + info.getRand()));
				if (mWebView != null) {
					mWebView.loadUrl("javascript:onAutoLogin(" + GsonUtils.toJson(info) + ")");
				}
			}
		}, 1000);
	}
}

@Override
public void onEventMainThread(EventMsg eventMsg) {
	// On login, the user info JSON is cached so later starts can auto-login, and the push token is
	// sent to the page.
	if (eventMsg.msg == Contents.EVENT_MSG_LOGIN) {
		Contents.LOGIN_STATUS = true; 
		
		final String userInfojson = eventMsg.data.getString("userInfo");
		LogUtil.d("userInfo", userInfojson);
		
		MApp.setting.setCache("userInfo", userInfojson);
		saveToken();
	} else if(eventMsg.msg == Contents.EVENT_MSG_AUTO_LOGIN){
		// A "success" status logs in, sends the token and opens any pending push message. Any
		// other status drops the cached user info so auto-login stops retrying, and marks the user
		// logged out.
		final String info = eventMsg.data.getString("loginResult");
		LogUtil.d("loginResult", info);
		LoginResult loginResult = GsonUtils.getSingleBean(info, LoginResult.class);
		
		if("success".equals(loginResult.getStatus())){
			Contents.LOGIN_STATUS = true; 
			saveToken();
			if(MApp.message != null){
				jumpToMessageDetail();
			}
		} else {
			MApp.setting.clearCache("userInfo");
			Contents.LOGIN_STATUS = false;		
		}
	} else if (eventMsg.msg == Contents.EVENT_MSG_MESSAGE){
		// Posted by WebActivity.onResume when a notice is opened while logged in.
		if(MApp.message != null){
			jumpToMessageDetail();
		}
	}
}

private void jumpToMessageDetail(){
	// Runs one second later and checks the message again. Only operType "0" opens a page, but the
	// message is cleared in every case, so it is handled at most once.
	mWebView.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			if(MApp.message != null){
				String url = MApp.message.getOperContent();
				String operType = MApp.message.getOperType();
				
				if ("0".equals(operType) && mWebView != null) {
					mWebView.loadUrl("javascript:jumpToMessageDetail(" + toJsArgument(url) + ")");
				}
				
				MApp.message = null;
			}
		}
	}, 1000);
}

/**
 * Passes valid JSON objects, arrays, numbers and booleans through as they are and turns "null" or
 * null into null. Anything else is quoted as a string. "42" gives 42, "abc" gives "abc", and "12
 * x" gives "12 x" because nextClean finds trailing text.
 */
private static String toJsArgument(String value) {
	if (value == null) {
		return "null";
	}
	try {
		JSONTokener tokener = new JSONTokener(value);
		Object parsed = tokener.nextValue();
		if (tokener.nextClean() == 0) {
			if (parsed == JSONObject.NULL) {
				return "null";
			}
			if (parsed instanceof JSONObject || parsed instanceof JSONArray
					|| parsed instanceof Number || parsed instanceof Boolean) {
				return String.valueOf(parsed);
			}
		}
	} catch (JSONException e) {
		// 非JSON内容按字符串传入
	}
	return JSONObject.quote(value);
}

public void onPaySuccess(int retCode, String retMsg, String order) {
	// retCode 1 means success; any other value shows retMsg. order goes into the call text as
	// given.
	if (retCode != 1) {
		Utils.showToast(retMsg);
		mWebView.loadUrl("javascript:onPayResult(\"fail\"," + order + ")");
	} else {
		Utils.showToast("支付成功!");
		mWebView.loadUrl("javascript:onPayResult(\"success\"," + order + ")");
	}
}

private void saveToken(){
	// Wraps MApp.token in an XGPushEntity and passes it to the page's saveToken as JSON.
	XGPushEntity entity = new XGPushEntity();
	entity.setPushToken(MApp.token);
	mWebView.loadUrl("javascript:saveToken(" + GsonUtils.toJson(entity) + ")");
}

@Override
public boolean onBackPressed() {
	boolean backed;
	// Goes back in the web history when possible and returns true; otherwise the base class
	// decides. WebActivity shows its exit dialog on false.
	if (mWebView != null && mWebView.canGoBack()) {
		mWebView.goBack();
		backed = true;
	} else {
		backed = super.onBackPressed();
	}
	return backed;
}

public void getPhoto(String type, String custom) {
	this.custom = custom;
	// "0" calls getCarame and "1" calls getPhoto; any other type does nothing. The image comes
	// back through onFragmentResult to handleImage.
	if ("0".equals(type)) {
		CommonUtil.getCarame(getActivity());
	} else if ("1".equals(type)) {
		CommonUtil.getPhoto(getActivity());
	}
  }
}
