// Stand-in for the mPOS SDK's Transport (SDK not served by any registry).
package com.chinaums.mpos;

import com.chinaums.mpos.net.MposLib;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 前置应答：[4版本][8交易码][32会话号][4长度+密文][8MAC]，
 * 出错时交易码为ERROR，正文为明文错误信息且无MAC
 */
public class Transport {

	/** 校验并解密应答，返回明文 */
	public static byte[] receive(byte[] body, String rand) throws Exception {
		ByteBuffer in = ByteBuffer.wrap(body);
		byte[] prefix = new byte[44];
		in.get(prefix);
		String funcode = new String(prefix, 4, 8, StandardCharsets.UTF_8).trim();
		byte[] enc = new byte[in.getInt()];
		in.get(enc);
		if ("ERROR".equals(funcode)) {
			throw new Exception(new String(enc, StandardCharsets.UTF_8));
		}
		byte[] mac = new byte[8];
		in.get(mac);
		if (!MessageDigest.isEqual(mac, MposLib.mac(enc, KeyStore.getMacKey()))) {
			throw new Exception("应答报文MAC校验失败");
		}
		byte[] plain = MposLib.decrypt(enc, KeyStore.getWorkKey());
		SessionConfig.open(new String(prefix, 12, 32, StandardCharsets.UTF_8).trim());
		return plain;
	}
}
