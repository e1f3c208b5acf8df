package com.elvazo.entity;

/**
 * 信鸽推送token
 */
public class XGPushEntity {
	private String pushToken;

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

}
