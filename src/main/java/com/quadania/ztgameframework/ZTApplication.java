/*
 * Stores the Application in Utils at startup, so Utils.getApp works before any SDK activity
 * exists.
 */
package com.quadania.ztgameframework;

import android.app.Application;

import com.quadania.mobileappsdk.utils.Utils;

/**
 * The SDK's Application: keeps itself for the SDK helpers.
 */
public class ZTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
