/*
 * Static pass-throughs to the Activity runtime-permission methods, which Activity has from API
 * level 23. The result of requestPermissions comes back to that Activity under requestCode.
 */
package com.quadania.mobileappsdk.datasdk.permissionservice;

import android.app.Activity;

/**
 * 运行时权限的系统调用。
 */
public class PermissionWrapper {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
