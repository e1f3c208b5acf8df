/*
 * Holds the operation type and content of a push message as read-only strings.
 */
package com.elvazo.base.entity;

/**
 * 推送消息
 */
public class MessageEntity {
	/**
	 * 操作内容
	 */
	private String operContent;

	public String getOperContent() {
		return operContent;
	}

	/**
	 * 操作类型，0为打开消息详情
	 */
	private String operType;

	public String getOperType() {
		return operType;
	}

}
