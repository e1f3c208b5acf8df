// Local stand-in for the payment front (the billing server), which is not part of the app: speaks the
// mPOS packet protocol of PacketEncoder / Transport on 127.0.0.1.
package com.chinaums.mpos.front;

import com.chinaums.mpos.ByteUtils;
import com.chinaums.mpos.SettingsReader;
import com.chinaums.mpos.net.MposLib;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * 支付前置（本地替身）：解析请求、协商密钥、校验MAC，应答回显请求
 */
public class FrontServer {

	/** 与 mpos.properties 中公钥配对的私钥指数 */
	private static final String PRIVATE_EXPONENT = "306c016e6ee3d447d5385230bd9ad3d691d0c36e433b245081d993e4766343ca5f6e14435e8f50178d521e4c70e08a5436dade227b507bfc10daab517f7c7f6793193876e694fcca25d5e8add4622de69f14f59895e6721a9c8a5934aea4b6c7191d98cd8f7fd3d294c1d8aef78c912c4a5e7fc344cd909131287dd8f9424421";

	/** 会话号 -> {工作密钥, MAC密钥}，进程内保留 */
	private static final Map<String, byte[][]> SESSIONS = new ConcurrentHashMap<>();

	private ServerSocket server;

	public void start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ServerSocket ss = server;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					try (Socket s = ss.accept()) {
						if (ss.isClosed()) {
							continue; // 停止时才接入的连接不再应答
						}
						DataInputStream in = new DataInputStream(s.getInputStream());
						byte[] raw = new byte[in.readInt()];
						in.readFully(raw);
						s.getOutputStream().write(ByteUtils.wrap(handle(raw)));
					} catch (IOException e) {
						// 连接中断或已停止
					}
				}
			}
		}, "FrontServer");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** 请求：[4版本][8交易码][32会话号][4长度+密文][8MAC，密文非空时][4长度+RSA加密的随机串] */
	private byte[] handle(byte[] raw) {
		String sid = "";
		try {
			ByteBuffer in = ByteBuffer.wrap(raw);
			byte[] prefix = new byte[44];
			in.get(prefix);
			String funcode = new String(prefix, 4, 8, StandardCharsets.UTF_8).trim();
			sid = new String(prefix, 12, 32, StandardCharsets.UTF_8).trim();
			byte[] enc = new byte[in.getInt()];
			in.get(enc);
			byte[] mac = new byte[enc.length != 0 ? 8 : 0];
			in.get(mac);
			byte[] kminter = new byte[in.getInt()];
			in.get(kminter);
			byte[][] keys;
			if (kminter.length != 0) {
				String rand = new String(rsaDecrypt(kminter), StandardCharsets.UTF_8);
				keys = new byte[][] { MposLib.genWKey(rand), MposLib.genMKey(rand) };
				if (sid.isEmpty()) {
					sid = UUID.randomUUID().toString().replace("-", "");
				}
			} else if ((keys = SESSIONS.get(sid)) == null) {
				return error(sid, "会话不存在，请重新签到");
			}
			// 密文超过1024字节时只对前1024字节计算MAC
			if (enc.length != 0 && !MessageDigest.isEqual(mac,
					MposLib.mac(Arrays.copyOf(enc, Math.min(enc.length, 1024)), keys[1]))) {
				return error(sid, "MAC校验失败");
			}
			SESSIONS.put(sid, keys);
			String json = enc.length != 0 ? new String(MposLib.decrypt(enc, keys[0]), StandardCharsets.UTF_8) : "{}";
			// The answer only echoes the decrypted request JSON with errCode 00 under the
			// request's funcode; no transaction is processed, unlike the payment front this stands
			// in for.
			String answer = "{\"errCode\":\"00\",\"errInfo\":\"ok\",\"funcode\":\"" + funcode
					+ "\",\"echo\":" + json + "}";
			byte[] encAnswer = MposLib.encrypt(answer.getBytes(StandardCharsets.UTF_8), keys[0]);
			return ByteUtils.concat(new byte[][] { prefix(funcode, sid), ByteUtils.wrap(encAnswer),
					MposLib.mac(encAnswer, keys[1]) });
		} catch (Exception e) {
			return error(sid, "报文错误: " + e.getMessage());
		}
	}

	/** 出错应答：交易码ERROR，正文为明文信息，无MAC */
	private static byte[] error(String sid, String msg) {
		return ByteUtils.concat(new byte[][] { prefix("ERROR", sid),
				ByteUtils.wrap(msg.getBytes(StandardCharsets.UTF_8)) });
	}

	private static byte[] prefix(String funcode, String sid) {
		return String.format("%-4s%-8s%-32s", SettingsReader.getValue("front.protocol.version"),
				funcode, sid).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] rsaDecrypt(byte[] data) throws Exception {
		RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(SettingsReader.getValue("front.n.cer"), 16),
				new BigInteger(PRIVATE_EXPONENT, 16));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(spec));
		return cipher.doFinal(data);
	}
}
