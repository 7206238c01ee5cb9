/*
 * Checks two signs of a rooted device and returns on the first match: the build tag string, then a
 * fixed list of su binary paths.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.os.Build;

import java.io.File;

public class GADCRootUtil {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    /**
     * 系统以 test-keys 签名，或存在 su 程序时视为已 root。
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // A null TAGS goes straight to these file checks; a path that cannot be seen counts as
        // absent.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
