/*
 * Writes SDK log lines to Android Log with a "DEMO-SDK:" tag prefix and splits messages over 3072
 * characters into several lines.
 */
package com.taldarix.sdk.proguard;

import android.util.Log;

public class SdkLogger {
    /**
     * sdk 日志打印
     */
    public static int logInfo(String tag, String msg) {
        return printLongLog(0, Log.INFO, tag, msg);
    }

    public static int printLongLog(int what, int type, String tag, String msg) {
        int index = 0;
        int maxLength = 3072;
        String sub;
        tag = "DEMO-SDK:"+ tag;
        // Each pass logs the first 3072 characters and removes every occurrence of that text from
        // msg; the remainder is logged last.
        while (msg.length() > maxLength) {
            sub = msg.substring(index, maxLength);
            msg = msg.replace(sub, "");
            printLogLine(type, tag, sub);
        }
        printLogLine(type, tag, msg);
        return index;
    }

    public static void printLogLine(int type, String tag, String msg) {
        // Unknown type values fall back to verbose.
        if (type == Log.VERBOSE) {
            Log.v(tag, msg);
        } else if (type == Log.DEBUG) {
            Log.d(tag, msg);
        } else if (type == Log.INFO) {
            Log.i(tag, msg);
        } else if (type == Log.WARN) {
            Log.w(tag, msg);
        } else if (type == Log.ERROR) {
            Log.e(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }
}
