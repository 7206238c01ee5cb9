/*
 * Keeps the SDK's small persistent values (ids, account and character details, timestamps and the
 * name of the file being written) as keys in one private SharedPreferences file, each with a
 * static getter and saver. Getters return "" or 0 for an absent key, and most string savers ignore
 * null or empty input, so a stored value survives later blank updates. Two private helpers read or
 * rewrite one numbered line of a text file under the external storage root. The remaining methods
 * reach other SDK classes by reflection and fall back to a fixed default whenever the lookup
 * throws or yields an unexpected type.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;

/**
 * All members are static, and the class keeps no state in memory; every value lives in the
 * preferences file or in the files and classes it reaches.
 */
public class GADCPreferences implements GADCNoProguard {

    /**
     * Every accessor opens this one file, so changing the name would leave values already saved on
     * a device unreachable.
     */
    private static final String PREFERNCE_FILE_NAME = "_GADC_SDK_PREFRENCE_";
    /**
     * A saver and its getter find a value only through the same key, so each key must stay
     * distinct and unchanged.
     */
    private static final String APPID = "_appid_";
    private static final String REFRESHBATTIME = "-refreshbattime-";
    private static final String APPLIST_UPLOAD_TIME = "_apptime_";
    private static final String APP_UNID = "_appinid_";
    private static final String ACCOUNT = "_account_";
    private static final String CHARID = "_charid_";
    private static final String PAGE = "_page_";
    private static final String ZONEID = "_zoneid_";
    private static final String ACC_TYPE = "_acc_type_";
    private static final String LEVEL = "_level_";
    private static final String BATTERY = "_battery_";
    private static final String CONFIGGAID = "_giantdcconfigid_";
    private static final String CONFIGMAC = "_giantdcconfigmac_";
    private static final String CUR_WRITE_FILE = "_cur_writting_file_";
    private static final String ADID = "_adid_";
    private static final String LANGUAGE = "_language_";
    public static final String OAID = "_oaid_";
    private static final String OPENID = "_openId_";
    private static final String CHANNELID = "_channelId_";
    private static final String CHANNELDATA = "_channelData_";

    /**
     * Lets a caller tell "never saved" apart from a stored 0, which getAppListTimeInternal cannot
     * do because it returns 0 for an absent key too.
     */
    public static boolean hasAppListTimeInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).contains(APPLIST_UPLOAD_TIME);
    }

    public static long getAppListTimeInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getLong(APPLIST_UPLOAD_TIME, 0);
    }

    public static void saveAppListTimeInternal(Context c, long time) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read in the same process sees the new time.
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(APPLIST_UPLOAD_TIME, time).apply();
    }

    public static boolean hasAppUnidInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).contains(APP_UNID);
    }

    public static String getAppUnidInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(APP_UNID, "");
    }

    /**
     * Unlike most string savers there is no emptiness check, so an empty id is stored and
     * hasAppUnidInternal then reports true; a null value removes the key, as
     * SharedPreferences.Editor defines.
     */
    public static void saveAppUnidInternal(Context c, String unid) {
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(APP_UNID, unid).apply();
    }

    public static String getCharid(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CHARID, "");
    }

    public static void saveCharid(Context c, String charid) {
        // Null or empty input is ignored, so this saver can never clear a stored charid; the
        // previous value stays in place. The other guarded savers below follow the same rule.
        if (!TextUtils.isEmpty(charid)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CHARID, charid).apply();
        }
    }

    public static String getBattery(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(BATTERY, "");
    }

    public static void saveBattery(Context c, String battery) {
        if (!TextUtils.isEmpty(battery)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(BATTERY, battery).apply();
        }
    }

    public static String getZoneid(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(ZONEID, "");
    }

    public static void saveZoneid(Context c, String zoneid) {
        if (!TextUtils.isEmpty(zoneid)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(ZONEID, zoneid).apply();
        }
    }

    public static String getAccType(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(ACC_TYPE, "");
    }

    public static void saveAccType(Context c, String acctype) {
        if (!TextUtils.isEmpty(acctype)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(ACC_TYPE, acctype).apply();
        }
    }

    public static String getLevel(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(LEVEL, "");
    }

    public static void saveLevel(Context c, String level) {
        if (!TextUtils.isEmpty(level)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(LEVEL, level).apply();
        }
    }

    public static String getPage(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(PAGE, "");
    }

    public static void savePage(Context c, String page) {
        if (!TextUtils.isEmpty(page)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(PAGE, page).apply();
        }
    }

    public static String getAccount(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(ACCOUNT, "");
    }

    public static void saveAccount(Context c, String account) {
        if (!TextUtils.isEmpty(account)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(ACCOUNT, account).apply();
        }
    }

    public static String getAppId(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(APPID, "");
    }

    public static void saveAppId(Context c, String appid) {
        if (!TextUtils.isEmpty(appid)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(APPID, appid).apply();
        }
    }

    public static String getConfigGAIDInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CONFIGGAID, "");
    }

    public static void saveConfigGAIDInternal(Context c, String gaid) {
        if (!TextUtils.isEmpty(gaid)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CONFIGGAID, gaid).apply();
        }
    }

    public static String getConfigMacInternal(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CONFIGMAC, "");
    }

    public static void saveConfigMacInternal(Context c, String mac) {
        if (!TextUtils.isEmpty(mac)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CONFIGMAC, mac).apply();
        }
    }

    public static String getCurWriteName(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CUR_WRITE_FILE, "");
    }

    public static void saveCurWriteName(Context c, String name) {
        // No emptiness check: any name is stored, and passing null removes the key just as
        // removeCurWriteName does.
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CUR_WRITE_FILE, name).apply();
    }

    public static void removeCurWriteName(Context c) {
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().remove(CUR_WRITE_FILE).apply();
    }

    public static String getAdId(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(ADID, "");
    }

    public static void saveAdId(Context c, String adId) {
        // Stored without a check, so an empty id overwrites a saved one and null removes it.
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(ADID, adId).apply();
    }

    public static String getChannelJson(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CHANNELDATA, "");
    }

    public static void saveChannelJson(Context c, String json) {
        if (!TextUtils.isEmpty(json)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CHANNELDATA, json).apply();
        }
    }

    public static String getOpenId(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(OPENID, "");
    }

    public static void saveOpenId(Context c, String openId) {
        if (!TextUtils.isEmpty(openId)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(OPENID, openId).apply();
        }
    }

    public static String getChannelId(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(CHANNELID, "");
    }

    public static void saveChannelId(Context c, String channelId) {
        // Stored without a check, like saveAdId.
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(CHANNELID, channelId).apply();
    }

    public static long getRefreshTime(Context c) {
        // Returns 0 when no refresh time has been saved.
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getLong(REFRESHBATTIME, 0);
    }

    public static void saveRefreshTime(Context c, long time) {
        c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(REFRESHBATTIME, time).apply();
    }


    public static String getLanguage(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(LANGUAGE, "");
    }

    public static void saveLanguage(Context c, String lan) {
        if (!TextUtils.isEmpty(lan)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(LANGUAGE, lan).apply();
        }
    }

    public static void saveOAId(Context c, String oaId) {
        if (!TextUtils.isEmpty(oaId)) {
            c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putString(OAID, oaId).apply();
        }
    }

    public static String getOAId(Context c) {
        return c.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getString(OAID, "");
    }

    /**
     * Makes the 1-based line `line` of the named file under the external storage root hold `data`,
     * creating the file if needed and rewriting the whole file. It is synchronized on the class,
     * so two calls cannot interleave their read and rewrite.
     */
    private static synchronized void writeOrReviseDataWithLine(Context c, int line, String data, String fileName) {
        String result = "";
        FileWriter fw = null;
        LineNumberReader lineNumberReader = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            lineNumberReader = new LineNumberReader(new FileReader(file));
            int lineNumber = line;
            StringBuilder sBuilder = new StringBuilder();
            String curLine = lineNumberReader.readLine();
            boolean replace = false;
            while (curLine != null) {
                // After each readLine, getLineNumber gives the number of the line just read,
                // counting from 1; for example, line = 1 matches the first line read.
                if (lineNumber == lineNumberReader.getLineNumber()) {
                    // Replacing the whole line with data leaves exactly data.
                    result = curLine.replace(curLine, data);
                    replace = true;
                    curLine = result;
                }
                // Lines are joined with "\n" and no trailing newline is added, so the file's
                // original line endings and any final newline are not kept.
                if (sBuilder.length() > 0) {
                    sBuilder.append("\n");
                }
                sBuilder.append(curLine);
                curLine = lineNumberReader.readLine();
            }
            if (sBuilder.length() <= 0 || !replace) {
                for (int i = 2; i <= lineNumber; i++) {
                    sBuilder.append("\n");
                }
                sBuilder.append(data);
            }
            // false opens the file for overwriting, so the rebuilt text replaces the old contents.
            fw = new FileWriter(file, false);
            fw.write(sBuilder.toString());
            fw.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Closes the writer on paths where the close inside the try was not reached.
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the 1-based line lineToRead of the named file under the external storage root. It
     * returns "" if the file does not exist or lineToRead is below 1. It returns null when the
     * file has fewer lines, because readLine's null past the end is kept; for example, lineToRead
     * 3 on a two-line file gives null.
     */
    private static String readDataWithLine(Context c, int lineToRead, String filename) {
        String result = "";
        File f = new File(Environment.getExternalStorageDirectory(), filename);
        if (!f.exists()) {
            return result;
        }
        BufferedReader br = null;
        LineNumberReader lineNumberReader = null;
        try {
            br = new BufferedReader(new FileReader(f));
            lineNumberReader = new LineNumberReader(br);
            int i = 1;
            String tmpResult = "";
            while (i <= lineToRead) {
                tmpResult = lineNumberReader.readLine();
                i++;
            }
            result = tmpResult;
        } catch (Throwable e) {
            Log.w("GiantSdkDC", "GADCPreferences:readDataWithLine: file is  " + e.getMessage());
        } finally {
            // The LineNumberReader wraps br, so closing br already closes the file; the second
            // close finds it closed.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 通过反射读取 ZTGiantTools.isOverseas()，取不到时返回 false。
     */
    public static Boolean isOverseas() {
        try {
            Object object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTGiantTools").method("isOverseas").get();
            // A null or non-Boolean result falls through to the same false default as a thrown
            // error, so the boxed return is never null.
            if (object instanceof Boolean)
                return (Boolean) object;
        } catch (Throwable ex) {
            GADCLog.d(ex, "cannot get isOverseas");
        }
        return false;
    }

    /**
     * 读取用户信息中的 dataUpload_Close 开关，取不到时返回 "0"。
     */
    public static String getDataUploadSwitch() {
        try {
            // The chain calls getUserInfo on IZTLibBase, then calls get("dataUpload_Close") on
            // what that returns.
            Object object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.IZTLibBase")
                    .method("getUserInfo")
                    .method("get", "dataUpload_Close")
                    .get();
            // Only a String result is accepted; any other type yields the "0" default.
            if (object instanceof String)
                return (String) object;
        } catch (Throwable ex) {
            GADCLog.d(ex, "cannot get dataupload_close");
        }
        return "0";
    }

    public static String getZTSharedPrefs(Context context, String key) {
        try {
            // Unlike the other readers, the result is not type-checked: the method returns the
            // string form of whatever the chain yields, and only a thrown error gives "".
            return ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTSharedPrefs")
                    .method("getString", context, key).toString();
        } catch (Throwable ex) {
            GADCLog.d(ex, "getZTSharedPrefs");
        }
        return "";
    }

    public static void setZTSharedPrefs(Context context, String key, String value) {
        try {
            // Failures are only logged, so a caller cannot tell whether the value was written.
            ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTSharedPrefs")
                    .method("putPair", context, key, value);
        } catch (Throwable ex) {
            GADCLog.d(ex, "setZTSharedPrefs");
        }
    }

    /**
     * Works like getDataUploadSwitch but takes the key from the caller and defaults to "" instead
     * of "0".
     */
    public static String getUserInfo(String key) {
        try {
            Object object = ReflectUtils.reflect("com.quadania.mobileappsdk.common.IZTLibBase")
                    .method("getUserInfo")
                    .method("get", key)
                    .get();
            if (object instanceof String)
                return (String) object;
        } catch (Throwable ex) {
            GADCLog.d(ex, "getUserInfo");
        }
        return "";
    }

    public static void setUserInfo(String key, String value) {
        try {
            // Calls set(key, value) on the object getUserInfo returns; any error along the chain
            // is logged and otherwise ignored.
            ReflectUtils.reflect("com.quadania.mobileappsdk.common.IZTLibBase")
                    .method("getUserInfo")
                    .method("set", key, value);
        } catch (Throwable ex) {
            GADCLog.d(ex, "setUserInfo");
        }
    }

}
