// Stand-in for the mPOS SDK's ByteUtils (SDK not served by any registry).
package com.chinaums.mpos;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 字节工具
 */
public class ByteUtils {

	/** 4字节大端长度 + 数据 */
	public static byte[] wrap(byte[] data) {
		return ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
	}

	public static byte[] concat(byte[][] parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
