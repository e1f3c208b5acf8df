// Stand-in for the mPOS SDK's ServiceLifecycle (SDK not served by any registry).
package com.chinaums.mpos;

import android.content.Context;

/**
 * SDK服务的生命周期
 */
public interface ServiceLifecycle {

	void initTransporter(Context context);

	void release();
}
