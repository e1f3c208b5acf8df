// Stand-in for the mPOS SDK's SessionConfig (SDK not served by any registry).
package com.chinaums.mpos;

/**
 * 与前置的会话：会话号及工作密钥是否已协商
 */
public class SessionConfig {

	private static volatile String sessionId;
	private static volatile boolean keysCached;

	/** 会话号，未建立会话时为null */
	public static String getSessionId() {
		return sessionId;
	}

	public static boolean isKeysCached() {
		return keysCached;
	}

	/** 记录前置分配的会话号，密钥已协商 */
	public static void open(String id) {
		sessionId = id;
		keysCached = true;
	}
}
