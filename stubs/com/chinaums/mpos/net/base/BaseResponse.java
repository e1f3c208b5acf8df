// Stand-in for the mPOS SDK's BaseResponse (SDK not served by any registry).
package com.chinaums.mpos.net.base;

import com.google.gson.Gson;

/**
 * 应答报文基类，字段即报文内容
 */
public class BaseResponse {

	public static <T extends BaseResponse> T fromJsonString(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
