// Stand-in for Bugly's CrashReport: the report server is not here, so the stand-in catches the app's uncaught
// exceptions itself, logs them under the app id and keeps them, then hands them on to the previous handler.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {
    /** The app id of the latest initCrashReport. */
    public static volatile String appId;
    /** The crashes caught since initCrashReport, in order. */
    public static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
    private static boolean installed;

    private CrashReport() {
    }

    /**
     * context and isDebug are ignored here, while in Bugly isDebug turns on its debug log.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            Log.e("CrashReport", "crash in thread " + thread.getName() + " of app " + CrashReport.appId, e);
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        });
    }
}
