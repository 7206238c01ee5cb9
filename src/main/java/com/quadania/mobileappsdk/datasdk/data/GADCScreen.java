package com.quadania.mobileappsdk.datasdk.data;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

public class GADCScreen extends GADCIData {

    public GADCScreen(Context context) {
        super(context);
    }


    @Override
    public GADCHashMap build() {
        dataMap.clear();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dataMap.put("screen_density", dm.densityDpi);
        getScreenSize(dm);
        dataMap.put("screen_direct", getScreenOrientation());
        dataMap.put("screen_light", getScreenLight());
        dataMap.put("screen_light_mode", getScreenLightMode());
        dataMap.put("is_screen_on", isScreenLock());
        return dataMap;
    }

    private int getScreenLight() {
        int defVal = -1;
        try {
            defVal = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return defVal;
    }

    private int getScreenLightMode() {
        int defVal;
        try {
            defVal = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            defVal = -1;
        }
        return defVal;
    }

    private int getScreenOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
    }

    public void getScreenSize(DisplayMetrics dm) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            dataMap.put("screen_x_px", dm.widthPixels);
            dataMap.put("screen_y_px", dm.heightPixels);
            return;
        }
        Point out = new Point();
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(out);
        } else {
            display.getSize(out);
        }
        dataMap.put("screen_x_px", out.x);
        dataMap.put("screen_y_px", out.y);
    }

    private int isScreenLock() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (null != keyguardManager) {
            boolean flag = !keyguardManager.inKeyguardRestrictedInputMode();
            return flag ? 1 : 0;
        }
        return 0;
    }
}
