/*
 * Shows a toast and maps any duration other than Toast.LENGTH_LONG to the short length; for
 * example, 5 gives LENGTH_SHORT.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * duration: 1 (Toast.LENGTH_LONG) long, otherwise short.
     */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
