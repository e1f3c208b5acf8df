// Stand-in for the mPOS SDK's UmsMposManager (SDK not served by any registry); no card reader or payment service behind it.
package com.chinaums.mpos.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chinaums.mpos.callback.MposCallback;

/**
 * 设备绑定和支付入口，结果在主线程回调
 */
public class UmsMposManager {

	private static final UmsMposManager instance = new UmsMposManager();
	private static volatile boolean paySucceeds;

	public static UmsMposManager getInstance() {
		return instance;
	}

	/** 仅供测试：模拟刷卡设备完成支付 */
	public static void setPaySucceeds(boolean succeeds) {
		paySucceeds = succeeds;
	}

	/** 绑定商户号、终端号 */
	public void setDevice(Context context, Bundle data, MposCallback callback) {
		// No device is bound here; success only means both IDs are non-empty.
		String missing = missing(data, "billsMID", "billsTID");
		Bundle result = new Bundle();
		result.putString("resultStatus", missing == null ? "success" : "fail");
		if (missing != null) {
			result.putString("resultInfo", "缺少参数" + missing + "，设备未设置");
		}
		post(callback, result);
	}

	/** 支付 */
	public void pay(Activity activity, Bundle data, MposCallback callback) {
		String missing = missing(data, "billsMID", "billsTID", "merOrderId", "amount");
		Bundle result = new Bundle();
		// Only the setPaySucceeds flag and the four fields decide the result; no card reader is
		// used, unlike the SDK.
		if (missing == null && paySucceeds) {
			result.putString("payStatus", "success");
			result.putString("signatureStatus", "success");
			result.putString("resultStatus", "success");
			result.putString("orderId", data.getString("merOrderId"));
		} else {
			result.putString("payStatus", "fail");
			result.putString("resultStatus", "fail");
			result.putString("resultInfo", missing != null ? "缺少参数" + missing + "，交易未完成"
					: "未连接刷卡设备，交易未完成");
		}
		post(callback, result);
	}

	/** 第一个为空的参数名，都有时为null */
	private static String missing(Bundle data, String... keys) {
		for (String key : keys) {
			if (TextUtils.isEmpty(data.getString(key))) {
				return key;
			}
		}
		return null;
	}

	private static void post(final MposCallback callback, final Bundle result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.umsTransactionResult(result);
			}
		});
	}
}
