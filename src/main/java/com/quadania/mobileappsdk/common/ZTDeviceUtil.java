/*
 * Gathers device facts as display strings: memory and free storage are formatted as gigabytes with
 * two decimals, and getClientInfo bundles OS and device identity as JSON text. Everything is
 * static and reads system services or the current adapter's context.
 */
package com.quadania.mobileappsdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.annotation.Keep;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Device facts for the SDK requests (memory, storage, OS, ids).
 */
@Keep
public final class ZTDeviceUtil {

    private ZTDeviceUtil() {
    }

    public static String getDeviceUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can give null; callers always get a string, empty when there is no id.
        return id == null ? "" : id;
    }

    public static String getTotalMemoryFormat(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return format(info.totalMem);
    }

    public static String getAvailableInternalStorageSize() {
        return available(Environment.getDataDirectory());
    }

    public static String getAvailableExternalStorageSize() {
        // When external storage is not mounted, the answer is 0.00GB and no lookup is made.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return format(0);
        }
        return available(Environment.getExternalStorageDirectory());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The X-CLIENT-INFO header value: a JSON of os, os version, model and device id.
     */
    public static String getClientInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("os_type", "android");
            info.put("os_version", getOsVersion());
            info.put("device_type", Build.MODEL);
            // The id needs the adapter's context, so before newInstance the JSON holds only the
            // other three fields.
            if (IZTLibBase.getInstance() != null) {
                info.put("device_udid", getDeviceUdid(IZTLibBase.getInstance().getContext()));
            }
        } catch (Exception ignored) {
        }
        return info.toString();
    }

    private static String available(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return format(stat.getAvailableBytes());
        } catch (Exception e) {
            // Any StatFs failure also reads as 0.00GB, the same as an unmounted card.
            return format(0);
        }
    }

    private static String format(long bytes) {
        // Divides by 1024 three times and uses Locale.US so the decimal mark is always a dot; e.g.
        // 3221225472 bytes gives 3.00GB and 1610612736 gives 1.50GB.
        return String.format(Locale.US, "%.2fGB", bytes / 1024f / 1024f / 1024f);
    }
}
