/*
 * sDebug is a plain static that GADCSDKApi.isEnableDebug sets through setDebug. Each d call checks
 * it, so a change applies to every later message.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

/**
 * 数据 SDK 的日志：d 只在调试开关打开时输出，e 总是输出。
 */
public class GADCLog {
    private static final String TAG = "GiantSdkDC";
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(Throwable t, String msg) {
        if (sDebug) {
            Log.d(TAG, msg, t);
        }
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
