/*
 * Shares a log tag taken from Constants and a debug flag that is off by default.
 */
package com.chinaums.mpos;

public class AppConfig {
    public static final String BASE_TAG = Constants.BASE_TAG;
    public static boolean debugMode=false;
}
