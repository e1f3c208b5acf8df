/*
 * Plain holder for login-related strings (secCode, customerId, autoLoginKey, rand and code), each
 * with a getter and setter and no validation or derived values.
 */
package com.elvazo.entity;

public class UserInfo {
	/**
	 * Every field starts null until its setter is called.
	 */
	private String secCode;

	public String getSecCode() {
		return secCode;
	}

	public void setSecCode(String secCode) {
		this.secCode = secCode;
	}

	/**
	 * 客户id
	 */
	private String customerId;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	private String autoLoginKey;

	public String getAutoLoginKey() {
		return autoLoginKey;
	}

	public void setAutoLoginKey(String autoLoginKey) {
		this.autoLoginKey = autoLoginKey;
	}

	private String rand;

	public String getRand() {
		return rand;
	}

	public void setRand(String rand) {
		this.rand = rand;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
