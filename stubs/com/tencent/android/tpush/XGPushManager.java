// Stand-in for the push SDK's XGPushManager (not served by any registry): the push service itself is not
// rebuilt; registration hands out a token made once for this install, clicks are read from the activity intent.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 推送管理
 */
public class XGPushManager {

	private static final String PREFS = "com.tencent.android.tpush";
	private static final String KEY_TOKEN = "token";

	/**
	 * 注册推送，在主线程回调本机 token（首次生成后保存，同一安装不变）
	 *
	 * @param context  上下文
	 * @param callback 回调
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).apply();
		}
		final String t = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(t, 0);
			}
		});
	}

	/**
	 * 界面暂停；替身没有要上报的统计，不做任何事
	 *
	 * @param activity 界面
	 */
	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * 取得用户点击打开本界面的推送消息，只返回一次
	 *
	 * @param activity 界面
	 * @return 点击的消息，没有则为 null
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String content = intent == null ? null : intent.getStringExtra(XGPushClickedResult.CUSTOM_CONTENT);
		if (content == null) {
			return null;
		}
		intent.removeExtra(XGPushClickedResult.CUSTOM_CONTENT);
		return new XGPushClickedResult(content);
	}
}
