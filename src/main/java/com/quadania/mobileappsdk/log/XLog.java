/*
 * Sends SDK log messages to Android's Log, with each level gated by a static on/off switch. Each
 * one-argument method forwards to its tagged form using the fixed tag. The tagged form checks its
 * level switch or the debug mode reported by IZTLibBase. logChunk then checks the tag, and
 * processBody turns the arguments into one string. The switches keep their defaults until init
 * loads a stored value. Because they are static, every XLog instance shares them.
 */
package com.quadania.mobileappsdk.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

@SuppressWarnings("ALL")
@Keep
public class XLog {

    private static final int DEBUG = Log.DEBUG;

    private static final int VERBOSE = Log.VERBOSE;

    private static final int INFO = Log.INFO;

    private static final int WARN = Log.WARN;

    private static final int ERROR = Log.ERROR;

    private static final String NULL_TIPS = "Log with null object.";

    private static final String NULL = "null";

    private static final String ARGS = "args";

    /**
     * Appended after every entry of a multi-argument body, so the entries are separated by this
     * system property's value.
     */
    private static final String FILE_SEP = System.getProperty("file.separator");

    /**
     * The defaults turn verbose, info and error on and debug and warn off, which matches what
     * setDebugLog(false) sets.
     */
    private static boolean allowD = false;
    private static boolean allowV = true;
    private static boolean allowI = true;
    private static boolean allowW = false;
    private static boolean allowE = true;

    private static final String PROVIDER_URI = "content://com.quadania.mobileappsdk.logswitch/open_or_close";
    private static final String PROVIDER_COL = "open_or_close";

    private static final String TAG = "GiantSDKLog";

    private void logChunk(int type, String tag, Object... args) {
        // A null or empty tag is not printed; it is reported through w instead, and that report
        // itself shows only when warn is enabled or debug mode is on.
        if (TextUtils.isEmpty(tag)) {
            w("GiantSDKLog:logChunk|tag为null");
            return;
        }
        Log.println(type, tag, processBody(type, args));
    }

    /**
     * Example: args ("a", null) yields "args[0] = a" plus the separator, then "args[1] = null"
     * plus the separator. A single null argument yields "null".
     */
    private String processBody(int type, Object... args) {
        String body = NULL_TIPS;
        try {
            // A null array keeps NULL_TIPS, while an empty array takes the loop branch and yields
            // an empty string.
            if(args != null) {
                if(args.length == 1) {
                    Object msg = args[0];
                    body = msg == null ? NULL : msg.toString();
                } else {
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Object object : args) {
                        sb.append(ARGS)
                                .append("[")
                                .append(index++)
                                .append("]")
                                .append(" = ")
                                .append(object == null ? NULL : object.toString())
                                .append(FILE_SEP);
                    }
                    body = sb.toString();
                }
            }
        } catch (Exception e) {
            // A throwing toString stops before body is assigned, so NULL_TIPS is returned. The
            // error goes through d and is visible only under debug logging.
            d("GiantSDKLog:processBody|log内容转化为String时报错信息：" + e.getMessage());
        }
        return body;
    }

    private void setDebugLog(boolean value) {
        // true enables every level, and false restores the defaults.
        if(value) {
            allowV = true;
            allowD = true;
            allowW = true;
            allowI = true;
            allowE = true;
        } else {
            allowV = true;
            allowD = false;
            allowW = false;
            allowI = true;
            allowE = true;
        }
    }

    public void d(Object msg) {
        d(TAG, msg);
    }

    // A level is printed when it is enabled or when the SDK runs in debug mode.
    public void d(String tag, Object... args) {
        // If IZTLibBase.getInstance() returns null, the debug-mode check is skipped and allowD
        // alone decides.
        if(allowD || (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode())) {
            logChunk(DEBUG, tag, args);
        }
    }

    public void e(Object msg) {
        e(TAG, msg);
    }

    public void e(String tag, Object... args) {
        if(allowE || (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode())) {
            logChunk(ERROR, tag, args);
        }
    }

    public boolean getDebug(boolean debug) {
        return allowD;
    }

    public void i(Object msg) {
        i(TAG, msg);
    }

    public void i(String tag, Object... args) {
        if(allowI || (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode())) {
            logChunk(INFO, tag, args);
        }
    }

    /**
     * Reads the boolean stored under the open_or_close key and applies it through setDebugLog.
     * Calling init again overwrites all five switches.
     */
    public void init(Context context) {
        Log.d(TAG, "Cursor init");
        boolean value = ZTSharedPrefs.getBoolean(context, PROVIDER_COL);
        Log.d(TAG, "GiantSDKLog：init|value：" + value);
        setDebugLog(value);
    }

    public void setDebug(boolean debug) {

    }

    public void v(Object msg) {
        v(TAG, msg);
    }

    public void v(String tag, Object... args) {
        if(allowV || (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode())) {
            logChunk(VERBOSE, tag, args);
        }
    }

    public void w(Object msg) {
        w(TAG, msg);
    }

    /**
     * Warn is off by default, so this prints only after init stored true or while debug mode is
     * on.
     */
    public void w(String tag, Object... args) {
        if(allowW || (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode())) {
            logChunk(WARN, tag, args);
        }
    }
}
