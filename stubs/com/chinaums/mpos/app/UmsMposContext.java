// Stand-in for the mPOS SDK's UmsMposContext (SDK not served by any registry).
package com.chinaums.mpos.app;

import android.content.Context;

/**
 * SDK入口，启动SDK服务
 */
public class UmsMposContext {

	private static final UmsMposContext instance = new UmsMposContext();

	public static UmsMposContext getInstance() {
		return instance;
	}

	/** @param env 运行环境 */
	public void init(Context context, int env) {
		NetManager.getInstance().initTransporter(context);
	}
}
