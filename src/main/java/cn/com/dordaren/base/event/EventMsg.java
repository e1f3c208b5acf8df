/*
 * Pairs an int message type with a Bundle payload so both travel in one EventBus event.
 */
package cn.com.dordaren.base.event;

import android.os.Bundle;

/**
 * EventBus消息
 */
public class EventMsg {
	/** 消息类型 **/
	public int msg;
	/** 消息数据 **/
	public Bundle data;

	public EventMsg(int msg, Bundle data) {
		this.msg = msg;
		this.data = data;
	}
}
