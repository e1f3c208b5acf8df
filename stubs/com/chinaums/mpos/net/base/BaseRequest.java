// Stand-in for the mPOS SDK's BaseRequest (SDK not served by any registry).
package com.chinaums.mpos.net.base;

import com.google.gson.Gson;

/**
 * 请求报文基类，字段即报文内容
 */
public abstract class BaseRequest {

	public String toJsonString() {
		return new Gson().toJson(this);
	}

	/** 交易码 */
	public abstract String getFunctionCode();

	/** 参数校验，由具体请求覆盖 */
	public boolean validate() {
		return true;
	}

	/** 请求进行中的提示 */
	public String[] getRequestingMsg() {
		return new String[] { "正在处理..." };
	}
}
