// Stand-in for the mPOS SDK's ResponseCallback (SDK not served by any registry).
package com.chinaums.mpos;

import com.chinaums.mpos.net.base.BaseResponse;

/**
 * 请求结果回调（主线程）
 */
public interface ResponseCallback {

	void onSuccess(BaseResponse response);

	void onError(String errorMsg);
}
