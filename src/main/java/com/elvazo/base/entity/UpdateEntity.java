/*
 * Holds a version update reply: status and message, latest build, change notes, download location
 * and a force flag. Every field is a string with only a getter, so callers compare the values as
 * text.
 */
package com.elvazo.base.entity;

/**
 * 版本更新信息
 */
public class UpdateEntity {
	/**
	 * 状态，成功为success
	 */
	private String status;

	public String getStatus() {
		return status;
	}

	private String msg;

	public String getMsg() {
		return msg;
	}

	/**
	 * 最新版本号
	 */
	private String build;

	public String getBuild() {
		return build;
	}

	/**
	 * 更新内容
	 */
	private String content;

	public String getContent() {
		return content;
	}

	/**
	 * 下载地址
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	/**
	 * 是否强制更新，1为强制
	 */
	private String isforce;

	public String getIsforce() {
		return isforce;
	}

}
