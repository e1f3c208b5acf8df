// Stand-in for the mPOS SDK's SendTask (SDK not served by any registry).
package com.chinaums.mpos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.TIMEOUT;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;

/**
 * 后台发送请求，结果在主线程交给回调；结果为应答或异常
 */
public class SendTask extends AsyncTask<Void, Void, Object> {

	private final NetManager nm;
	private final boolean isProgressFlag;
	private final Context ctx;
	private final String[] msg;
	private final BaseRequest req;
	private final String rand;
	private final TIMEOUT timeout;
	private final Class<? extends BaseResponse> clazz;
	private final ResponseCallback callback;
	private ProgressDialog dialog;

	public SendTask(NetManager nm, boolean isProgressFlag, Context ctx, String[] msg,
			BaseRequest req, String rand, TIMEOUT timeout,
			Class<? extends BaseResponse> clazz, ResponseCallback callback) {
		this.nm = nm;
		this.isProgressFlag = isProgressFlag;
		this.ctx = ctx;
		this.msg = msg;
		this.req = req;
		this.rand = rand;
		this.timeout = timeout;
		this.clazz = clazz;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// 对话框需要Activity窗口
		if (isProgressFlag && ctx instanceof Activity && msg != null && msg.length > 0) {
			dialog = ProgressDialog.show(ctx, null, msg[0]);
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			byte[] packet = NetManager.buildRequestPacket(nm, req, rand);
			byte[] answer = NetManager.getTransporter(nm).send(packet, timeout);
			return NetManager.decodeResponse(nm, answer, clazz, rand);
		} catch (Exception e) {
			Logger.log("请求失败: {}", e);
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (result instanceof Exception) {
			Exception e = (Exception) result;
			callback.onError(e.getMessage() != null ? e.getMessage() : e.toString());
		} else {
			callback.onSuccess((BaseResponse) result);
		}
	}
}
