/*
 * Exposes only the status string of a login reply and has no setter.
 */
package com.elvazo.base.entity;

/**
 * 自动登录结果
 */
public class LoginResult {
	/**
	 * 状态，成功为success
	 */
	private String status;

	public String getStatus() {
		return status;
	}

}
