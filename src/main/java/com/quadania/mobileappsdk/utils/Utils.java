/*
 * Holds the Application in a static field set by init, and getApp falls back to the SDK activity's
 * Application and caches it.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Application;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Keeps the Application for the helpers of this package.
 */
public final class Utils {

    private static Application sApplication;

    private Utils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * The Application given to init, else the one of the SDK's activity.
     */
    public static Application getApp() {
        if (sApplication == null && IZTLibBase.getInstance() != null) {
            // getActivity has to return non-null here. Once found, the Application is stored, so
            // later calls skip this lookup.
            sApplication = IZTLibBase.getInstance().getActivity().getApplication();
        }
        return sApplication;
    }
}
