/*
 * Switches an Activity window to fullscreen and can report its display cutout. Both public entry
 * points go through fullScreen and differ only in the cutout layout mode applied from Android P
 * on. fullScreenUseStatus also posts a task to the decor view, which reads the cutout from the
 * root window insets. That task builds a NotchProperty through notchProperty, using the status bar
 * height from the system dimen resource, and hands it to the callback.
 */
package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.quadania.mobileappsdk.notchtools.core.NotchProperty;
import com.quadania.mobileappsdk.notchtools.core.OnNotchCallBack;

/**
 * 全屏与刘海屏处理：刘海取自系统的 DisplayCutout（Android 9 起）。
 */
public class ZTNotchTools {

    /**
     * Single shared instance; the class keeps no state, so one object serves every Activity.
     */
    private static final ZTNotchTools sFullScreenTools = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return sFullScreenTools;
    }

    /**
     * 全屏，内容延伸到刘海区；窗口挂上后回调刘海信息。
     */
    public void fullScreenUseStatus(final Activity activity, final OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        // Below Android P the mode is 0 and fullScreen never uses it, because the cutout attribute
        // does not exist there.
        fullScreen(window, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : 0);
        final View decorView = window.getDecorView();
        // Posting defers the read until the decor view is attached; before that
        // getRootWindowInsets returns null and no cutout would be found.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    DisplayCutout cutout = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowInsets insets = decorView.getRootWindowInsets();
                        cutout = insets == null ? null : insets.getDisplayCutout();
                    }
                    callBack.onNotchPropertyCallback(notchProperty(cutout, statusBarHeight(activity)));
                }
            }
        });
    }

    /**
     * 全屏，内容不进入刘海区。
     */
    public void fullScreenDontUseStatus(Activity activity) {
        fullScreen(activity.getWindow(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER : 0);
    }

    private static NotchProperty notchProperty(DisplayCutout cutout, int statusBarHeight) {
        // No cutout, or one without bounding rects, reports no notch and zero heights but still
        // carries the status bar height.
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new NotchProperty(false, 0, 0, statusBarHeight);
        }
        int notchHeight = 0;
        for (Rect rect : cutout.getBoundingRects()) {
            // Only rects touching the top edge count, and the tallest bottom wins; for example,
            // top rects with bottoms 80 and 96 give 96.
            if (rect.top == 0) {
                notchHeight = Math.max(notchHeight, rect.bottom);
            }
        }
        return new NotchProperty(true, notchHeight, cutout.getSafeInsetTop(), statusBarHeight);
    }

    private static void fullScreen(Window window, int cutoutMode) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = cutoutMode;
            window.setAttributes(lp);
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static int statusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
