/*
 * Answers a connectivity check through the platform ConnectivityManager, for callers that may not
 * hold an Application.
 */
package com.quadania.mobileappsdk.http.httpservice.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Keep;

@Keep
public final class ZTNet {

    private ZTNet() {
    }

    /**
     * Whether the active network is connected; true when no Application is known to ask.
     */
    public static boolean isOnline(Application application) {
        // No Application means there is no service to ask, so the answer defaults to online.
        if (application == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
