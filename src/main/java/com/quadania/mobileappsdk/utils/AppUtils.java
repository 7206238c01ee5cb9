/*
 * Checks whether a package is installed by asking the PackageManager of Utils.getApp for its
 * application info; null names, empty names and failed lookups all give false.
 */
package com.quadania.mobileappsdk.utils;

import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            Utils.getApp().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
