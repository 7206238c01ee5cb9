/*
 * Locks an Activity to landscape or portrait while still following the sensor between the two
 * opposite directions of that orientation.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void setRequestedOrientation(Activity activity, boolean landscape) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
