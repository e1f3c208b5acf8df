// Stand-in for the mPOS SDK's MposCallback (SDK not served by any registry).
package com.chinaums.mpos.callback;

import android.os.Bundle;

/**
 * 交易结果回调
 */
public interface MposCallback {

	void umsTransactionResult(Bundle data);
}
