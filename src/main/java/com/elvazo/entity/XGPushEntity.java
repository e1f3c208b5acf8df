/*
 * Holds a push token set by the caller; the class has no getter.
 */
package com.elvazo.entity;

/**
 * 信鸽推送token
 */
public class XGPushEntity {
	private String pushToken;

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

}
