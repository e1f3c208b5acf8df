/*
 * Bridges a payment request from a web page to the card terminal SDK and reports the outcome back
 * to the page. requestPay parses the requestInfo JSON into a ServiceManager, bookOrderAndPay
 * builds the pay Bundle, and PayOrderResultListener later calls onPaySuccess on the fragment held
 * in a static field. setupDevice binds merchant and terminal ids separately and only logs its
 * result. Because the fragment and request are static, the result callback reports to whichever
 * pair was stored last.
 */
package com.elvazo.mpos;

import android.content.Context;
import android.os.Bundle;

import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.LogUtil;

import com.chinaums.mpos.activity.UmsMposManager;
import com.chinaums.mpos.callback.MposCallback;
import com.elvazo.WebViewFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MPosUtils {

	/**
	 * 保存本次支付的页面和请求信息，供支付结果回调使用
	 */
	private static WebViewFragment webViewFragment;
	/**
	 * Passed back unchanged to the page with the payment outcome.
	 */
	private static String requestInfo;

	/**
	 * 连续点击事件时间控制，采用开关量的方式
	 */
	private static boolean clickable = true;
	/**
	 * SDK manager from getInstance, used for both device setup and payment.
	 */
	private UmsMposManager entrance;

	public MPosUtils() {
		entrance = UmsMposManager.getInstance();
	}

	public void setupDevice(Context context, String billsMID, String billsTID) {
		Bundle data = new Bundle();
		data.putString("billsMID", billsMID);
		data.putString("billsTID", billsTID);
		entrance.setDevice(context, data, new SetupDeviceResultListener());
	}

	public void requestPay(WebViewFragment webViewFragment, String requestInfo) {
		// Tap guard: a call within 1500 ms of an accepted one returns without paying; the timer
		// task resets clickable and cancels its own timer thread.
		if (clickable) {
			clickable = false;
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					clickable = true;
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 1500);
		} else {
			return;
		}
		// Stored before pay starts so the asynchronous result listener can find them.
		MPosUtils.webViewFragment = webViewFragment;
		MPosUtils.requestInfo = requestInfo;

		ServiceManager req = GsonUtils.getSingleBean(requestInfo, ServiceManager.class);

		bookOrderAndPay(webViewFragment, req);
	}

	class SetupDeviceResultListener implements MposCallback {

		@Override
		public void umsTransactionResult(Bundle data) {
			// The printed bundle is only used in the failure log.
			String str = Common.printBundle(data);

			String status = data.getString("resultStatus");
			String resultInfo = data.getString("resultInfo");
			if ("success".equals(status)) {
				LogUtil.d("SetupDeviceResultListener", "success");
			} else {
				LogUtil.d("SetupDeviceResultListener", "fail" + resultInfo + "(" + str + ")");
			}
		}
	}

	/**
	 * 订购和支付
	 */
	private void bookOrderAndPay(WebViewFragment webViewFragment, ServiceManager req) {
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", req.getBillsMID());// 商户代码
		bundle.putString("billsTID", req.getBillsTID());// 终端代码
		bundle.putString("merOrderId", req.getOrderNo());// 订单号

		bundle.putString("amount", req.getAmount());// 订单金额
		bundle.putString("operator", req.getOperatorID());// 操作员号

		bundle.putString("consumerPhone", req.getConsumerPhone());// 消费者会员账号
		// payType "epos" and salesSlipType "1" are fixed on every payment.
		bundle.putString("payType", "epos");
		bundle.putString("salesSlipType", "1");

		// The fragment must be attached, since its activity hosts the SDK's payment screens.
		entrance.pay(webViewFragment.getActivity(), bundle, new PayOrderResultListener());
	}

	/**
	 * 处理支付结果并回调页面
	 */
	class PayOrderResultListener implements MposCallback {

		@Override
		public void umsTransactionResult(Bundle data) {
			Common.printBundle(data);

			String resultStatus = data.getString("resultStatus");
			String resultInfo = data.getString("resultInfo");
			String payStatus = data.getString("payStatus");
			// Every branch calls onPaySuccess and the first argument carries the outcome: 1 when
			// payStatus and signatureStatus are both "success", or when payStatus is not "success"
			// but resultStatus is "havetopay"; 2 otherwise, e.g. a successful pay with a failed
			// signature.
			String signatureStatus = data.getString("signatureStatus");
			// TODO 用哪个参数作为交易是否成功的标志
			if ("success".equals(payStatus)) {
				if ("success".equals(payStatus) && !"success".equals(signatureStatus)) {
					webViewFragment.onPaySuccess(2, resultInfo, requestInfo);
				} else if ("success".equals(payStatus)) {
					webViewFragment.onPaySuccess(1, resultInfo, requestInfo);
				}
			} else {
				if ("havetopay".equals(resultStatus)) {
					webViewFragment.onPaySuccess(1, resultInfo, requestInfo);
				} else {
					webViewFragment.onPaySuccess(2, resultInfo, requestInfo);
				}
			}

		}
	}

}
