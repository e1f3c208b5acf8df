/*
 * Application subclass that, on creation, builds the shared Setting (preferences, folders, local
 * database) before initializing the payment SDK context. It exposes setting, token and message
 * statically to the whole app.
 */
package com.elvazo.base;

import cn.com.dordaren.base.app.BaseApp;

import com.chinaums.mpos.app.UmsMposContext;
import com.elvazo.base.entity.MessageEntity;

/**
 * 系统级别全局实例
 *
 */

public class MApp extends BaseApp {
    //设置信息
    public static Setting setting;

    public static String token;

    @Override
    public void onCreate() {
        super.onCreate();
        setting = new Setting(this.getApplicationContext());
        //应用初始化
        UmsMposContext.getInstance().init(this, 2);
    }

    @Override
    protected String logFileName() {
        return Setting.LOG_FILE_NAME;
    }
    /**
     * 消息Entity
     */
    public static MessageEntity message;
}
