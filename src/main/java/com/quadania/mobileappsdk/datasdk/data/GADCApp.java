/*
 * Gathers the host app's identity into the inherited dataMap. build clears the map, reads the
 * package name and version details from PackageManager, adds this SDK's fixed version string, then
 * tries to add a framework version found by reflection. getMetadata is a separate static helper
 * that reads one manifest meta-data value. Each build starts from an empty map, so the result
 * holds only the keys from that call.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.ReflectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GADCApp extends GADCIData {
    public static final String SDK_VERSION_NAME = "2.7.4";

    public GADCApp(Context context) {
        super(context);
    }

    /**
     * Renders epoch milliseconds as 14 digits, year through second, in the device's default time
     * zone; a new formatter is made on each call, so no formatter state is shared.
     */
    private String formatDate(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(ts));
    }

    /**
     * Returns the value's toString, or null when the app has no meta-data bundle, the key is
     * absent (the null value throws inside the try) or any lookup fails.
     */
    public static String getMetadata(Context context, String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Bundle metaData = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return null;
            }
            return metaData.get(name).toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        try {
            dataMap.put("app_name", context.getPackageName());//包名
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            dataMap.put("app_ver_code", packageInfo.versionCode+"");//versionCode
            dataMap.put("app_ver_name", packageInfo.versionName);//versionName
            dataMap.put("app_ver_update", formatDate(packageInfo.lastUpdateTime));//版本更新时间
            dataMap.put("app_ins_update", formatDate(packageInfo.firstInstallTime));//应用安装更新时间
        } catch (PackageManager.NameNotFoundException e) {
            GADCLog.e(e, "NameNotFoundException error");
        }
        dataMap.put("sdk_version", SDK_VERSION_NAME);//sdkVersion
        try {
            Object frameworkVersion = ReflectUtils.
                    reflect("com.quadania.mobileappsdk.common.IZTLibBase").
                    method("getInstance").
                    method("getFrameworkVersion").get();
            // Only a String result is stored; any other type, null, or a thrown Throwable leaves
            // b_sdk_version out.
            if(frameworkVersion instanceof String){
                dataMap.put("b_sdk_version", frameworkVersion);//sdkVersion
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dataMap;
    }
}
