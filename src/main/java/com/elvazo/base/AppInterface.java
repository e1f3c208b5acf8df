/*
 * Builds server endpoint URLs by appending paths to a base address, which the system property
 * elvazo.app.url can override. It also checks whether a URL points at that server.
 */
package com.elvazo.base;

import android.net.Uri;

/**
 * 商务接口
 *
 */
public class AppInterface {
    private static String APP_URL = System.getProperty("elvazo.app.url", "https://www.freight-app.example/fms/app/");
    private static String APP_URL_TEST = "http://test-host.example/fms/app/";
    private static String APP_URL_TEST_INSIDE = "http://10.59.2.111:8080/fms/app/";

    /**
     * 去登录
     *
     * @return 登录地址
     */
    public static String toLogin() {
        return APP_URL + "login/toLogin.htm";
    }


    /**
     * 升级检查
     *
     * @return 升级检查地址
     */
    public static String updateApp() {
        return APP_URL + "push/updateApp.htm";
    }

    /**
     * 是否本应用服务器的地址
     *
     * @param url 地址或来源
     * @return 主机与服务器相同时为true
     */
    public static boolean isAppUrl(String url) {
        // Only hosts are compared, so URLs that differ in scheme, port or path still count as a
        // match.
        return Uri.parse(APP_URL).getHost().equals(Uri.parse(url).getHost());
    }
}
