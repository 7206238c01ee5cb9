/*
 * Static wrappers that write to the Android log under one tag. Only log() checks the enabled
 * switch; logD and logE always write.
 */
package com.quadania.bob;

import android.util.Log;

public class LogHelper {
    static String tag = "Unity [Sdk]";
    static boolean enabled = true;

    public static void log(String str) {
        if (enabled) {
            Log.v(tag, str);
        }
    }

    public static void logD(String str) {
        Log.d(tag, str);
    }
    public static void logE(String str) {
        Log.e(tag, str);
    }
}
