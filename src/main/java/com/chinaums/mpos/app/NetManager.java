/*
 * Turns request objects into sends and raw replies into response objects, through one shared
 * instance created on first use. doSend validates a request, draws a random string and starts a
 * SendTask with it. encodeRequest turns the request JSON into a packet through PacketEncoder with
 * that string. parseResponse decodes a reply with Transport.receive and maps its JSON onto the
 * requested class. The static helpers that take an instance give outside callers these private
 * steps and the transporter, which stays null until initTransporter runs.
 */
package com.chinaums.mpos.app;

import android.content.Context;

import com.chinaums.mpos.ServiceLifecycle;
import com.chinaums.mpos.SendTask;
import com.chinaums.mpos.ResponseCallback;
import com.chinaums.mpos.PacketEncoder;
import com.chinaums.mpos.Transport;
import com.chinaums.mpos.MessageUtil;
import com.chinaums.mpos.Logger;
import com.chinaums.mpos.net.TcpTransporter;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class NetManager implements ServiceLifecycle {

	private TcpTransporter transporter;
	private static NetManager instance = null;

	private NetManager() {
	}

	/**
	 * Synchronized on the class, so two first calls at the same time cannot create two instances.
	 */
	public synchronized static NetManager getInstance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public static TcpTransporter getTransporter(NetManager instance) {
		return instance.transporter;
	}

	public static BaseResponse decodeResponse(NetManager instance, byte[] body, Class clazz, String rand)
			throws Exception {
		return instance.parseResponse(body, clazz, rand);
	}

	private <T extends BaseResponse> T parseResponse(byte[] body, Class<T> clazz, String rand)
			throws Exception {
		// The reply is decoded with the random string passed in. A null or empty result throws an
		// Exception whose message reads "network data error", and nothing is parsed.
		byte[] rawPacket = Transport.receive(body, rand);
		if (rawPacket == null || rawPacket.length == 0) {
			throw new Exception("网络数据错误");
		}
		// Whitespace around the UTF-8 text is trimmed before the JSON is mapped onto clazz.
		String rawResponse = new String(rawPacket, "UTF-8").trim();
		Logger.log("应答报文: {}", rawResponse);
		return BaseResponse.fromJsonString(rawResponse, clazz);
	}

	public static void send(Context ctx, BaseRequest req, TIMEOUT timeout,
			Class<? extends BaseResponse> clazz, ResponseCallback callback) {
		// send always asks for the progress display; sendRequest lets the caller choose.
		getInstance().doSend(ctx, req, timeout, clazz, true, callback);
	}

	public static void sendRequest(Context ctx, BaseRequest req, TIMEOUT timeout,
			Class<? extends BaseResponse> clazz, boolean isProgressFlag,ResponseCallback callback) {
		getInstance().doSend(ctx, req, timeout, clazz, isProgressFlag,callback);
	}

	public static byte[] buildRequestPacket(NetManager instance, BaseRequest req, String rand)
			throws UnsupportedEncodingException {
		return instance.encodeRequest(req, rand);
	}

	private byte[] encodeRequest(BaseRequest req, String rand) throws UnsupportedEncodingException {
		String rawRequest = req.toJsonString();
		Logger.log("请求报文: " + rawRequest);
		// A request that serializes to "{}" has no fields, so an empty body goes out, which
		// PacketEncoder leaves unencrypted and without a MAC.
		return PacketEncoder.encodePacket("{}".equals(rawRequest) ? new byte[0]
				: rawRequest.getBytes("UTF-8"), req.getFunctionCode(), rand);
	}

	private void doSend(Context ctx, BaseRequest req, TIMEOUT timeout,
			Class<? extends BaseResponse> clazz,boolean isProgressFlag, ResponseCallback callback) {
		// An invalid request only shows a message; no task starts and the callback is not called
		// here.
		if (!req.validate()) {
			MessageUtil.showMessage(ctx, "请求报文参数有错误，请检查报文");
			return;
		}
		// session key material, drawn from a cryptographically strong source
		String rand = RandomStringUtils.random(16, 32, 127, false, false, null, new SecureRandom());
		// The rand above is 16 characters with codes 32 to 126, space through tilde, because the
		// end bound 127 is exclusive and both the letter and number filters are off. It goes to
		// the task along with the request.
		String msg[] = req.getRequestingMsg();
		new SendTask(this,isProgressFlag, ctx, msg, req, rand, timeout, clazz, callback)
				.execute();
	}

	@Override
	public void initTransporter(Context context) {
		// Each call replaces any earlier transporter with a new one.
		transporter = new TcpTransporter();
	}

	@Override
	public void release() {
	}

}
