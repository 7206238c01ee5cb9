/*
 * Provides two app-level lookups: the running Application, read from ActivityThread through
 * reflection, and a version check on one installed package. The version check fetches that
 * package's versionName and passes it, with the required version, to compareVersion.
 * compareVersion compares dotted numeric parts and answers 1 whenever it cannot parse.
 */
package com.taldarix.sdk.proguard;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtils {
    /**
     * Same result as getCurrentApplication, including its NullPointerException.
     */
    public static Application getApplication() {
        return getCurrentApplication();
    }

    /**
     * Reads the running Application from ActivityThread by reflection, so no Context has to be
     * passed in. It never returns null: any reflection failure or a null application ends in
     * NullPointerException.
     */
    public static Application getCurrentApplication() {
        Class c;
        try {
            // ActivityThread is a hidden framework class, so it is reached by name.
            // currentActivityThread is static, hence the invoke with null.
            c = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = c.getMethod("currentActivityThread");
            Object activityThread = currentActivityThread.invoke(null);
            Method getApplication = c.getMethod("getApplication");
            // getApplication is an instance method, called on the object obtained above.
            Object app = getApplication.invoke(activityThread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            // Each reflection failure is only printed and then falls through to the throw at the
            // end.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    public static boolean isBuffInstalledAtLeast(Context context, String atLeastVersion) {
        try {
            // A package that is not installed gives false through NameNotFoundException.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.idreamsky.buff", PackageManager.GET_SIGNATURES);
            if (info == null) {
                return false;
            }
            // The check passes when the installed version is equal to or above atLeastVersion. A
            // versionName that compareVersion cannot parse compares as 1 and so passes.
            return compareVersion(info.versionName, atLeastVersion) >= 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dotted numeric versions part by part and returns 1, 0 or -1. For example, "1.10" is
     * greater than "1.9", and "1.2" equals "1.2.0". A null argument or a non-numeric part returns
     * 1.
     */
    public static int compareVersion(String v1, String v2) {
        try {
            // A null v1 throws here and lands in the catch, giving 1. Equal strings skip parsing,
            // so even "abc" against "abc" gives 0.
            if (v1.equals(v2)) {
                return 0;
            }

            // split takes a regex, so the dot is escaped; "1.2.3" gives three parts.
            String[] version1Str = v1.split("\\.");
            String[] version2Str = v2.split("\\.");
            // compare major, minor, build
            int length = Math.min(version1Str.length, version2Str.length);

            int diff = 0;
            int i = 0;
            for (; i < length; i++) {
                // Example: "1.10" against "1.9" gives 10 - 9 = 1 at the second part, so the loop
                // stops and 1 is returned.
                diff = Integer.parseInt(version1Str[i]) - Integer.parseInt(version2Str[i]);
                if (diff != 0) {
                    break;
                }
            }
            // The shared parts are equal here, so the longer version is greater only if one of its
            // extra parts is above zero. Each scan starts at i, which now equals length.
            if (diff == 0) {
                for (int j = i; j < version1Str.length; j++) {
                    if (Integer.parseInt(version1Str[j]) > 0) {
                        return 1;
                    }
                }
                for (int j = i; j < version2Str.length; j++) {
                    if (Integer.parseInt(version2Str[j]) > 0) {
                        return -1;
                    }
                }

                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. For example, "1..2" has an empty part that parseInt
        // rejects, so the result is 1.
        return 1;
    }
}
