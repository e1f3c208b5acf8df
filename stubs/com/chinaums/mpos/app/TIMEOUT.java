// Stand-in for the mPOS SDK's TIMEOUT (SDK not served by any registry).
package com.chinaums.mpos.app;

/**
 * 请求超时（毫秒）
 */
public enum TIMEOUT {
	SHORT(10000);

	private final int millis;

	TIMEOUT(int millis) {
		this.millis = millis;
	}

	public int getMillis() {
		return millis;
	}
}
