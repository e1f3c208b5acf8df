// Stand-in for the mPOS SDK's KeyStore (SDK not served by any registry).
package com.chinaums.mpos;

/**
 * 当前会话的工作密钥和MAC密钥
 */
public class KeyStore {

	private static volatile byte[] workKey;
	private static volatile byte[] macKey;

	public static byte[] getWorkKey() {
		return workKey;
	}

	public static byte[] getMacKey() {
		return macKey;
	}

	public static void save(byte[] wkey, byte[] mkey) {
		workKey = wkey;
		macKey = mkey;
	}
}
