package com.elvazo.base;

/**
 * 系统静态内容
 *
 */
public class Contents {
    //登录事件
    public static final int EVENT_MSG_LOGIN = 1000;
    //自动登录事件
    public static final int EVENT_MSG_AUTO_LOGIN = 1002;
    //消息事件
    public static final int EVENT_MSG_MESSAGE = 1003;


    //用户名key
    public final static String LOGIN_USERNAME = "LOGIN_USERNAME";
    //用户信息key
    public final static String LOGIN_USER_INFO = "LOGIN_USER_INFO";

    //当前登录状态
    public static boolean LOGIN_STATUS = false;

    //当前项目应用ID
    public final static String APP_ID = "YX.WYX.001.XSBN";
}
