/*
 * Writes log messages under the tag "wulan" at five levels, but only when the SDK config from
 * WLData exists and its getshowLog returns true; otherwise every message is dropped.
 */
package com.welterel.wulansdk.sdk.utils;

import android.util.Log;

import com.welterel.wulansdk.sdk.WLData;

/**
 * <p>描述：打印日志</p>
 */
public class MyLogcat {
    private static String key = "wulan";

    public static void log(String msg) {
        if (isLog())
            Log.d(key, msg);
    }

    public static void e(String msg) {
        if (isLog())
            Log.e(key, msg);
    }

    public static void i(String msg) {
        if (isLog())
            Log.i(key, msg);
    }

    public static void w(String msg) {
        if (isLog())
            Log.w(key, msg);
    }

    public static void v(String msg) {
        if (isLog())
            Log.v(key, msg);
    }

    private static boolean isLog() {
        // With no config loaded yet, logging stays off.
        return WLData.getConfig() != null ? WLData.getConfig().getshowLog() : false;
    }
}
