/*
 * Registers each fragment with the default EventBus from onCreate to onDestroy, so subclasses get
 * EventMsg posts on the main thread by overriding onEventMainThread.
 */
package com.elvazo.base.activity;

import android.os.Bundle;

import cn.com.dordaren.base.event.EventMsg;

import de.greenrobot.event.EventBus;

/**
 * 接收EventBus事件的Fragment，存活期间注册到EventBus
 *
 */
public abstract class BaseMFragmentEventBus extends BaseMFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from holding a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 主线程接收事件，子类按需重写
     *
     * @param eventMsg 事件
     */
    public void onEventMainThread(EventMsg eventMsg) {
    }
}
