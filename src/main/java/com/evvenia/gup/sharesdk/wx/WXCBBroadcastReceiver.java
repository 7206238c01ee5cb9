/*
 * Receives the in-app WXCALLBACK broadcast and turns its CODE and JSONDATA extras into a success,
 * cancel or error callback on the platform registered under MPlatformWX.NAME.
 */
package com.evvenia.gup.sharesdk.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * wx 回调广播接收
 */
public class WXCBBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GiantSDKWX";
    private static final String CLASSTAG = WXCBBroadcastReceiver.class.getSimpleName();

    public static final String WXCALLBACK_ACTIONNAME = "WXCALLBACK";
    public static final String JSONDATA = "JSONDATA";
    public static final String CODE = "CODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (WXCALLBACK_ACTIONNAME.equals(intent.getAction())) {
                String extraJsonData = intent.getStringExtra(JSONDATA);
                // A missing CODE defaults to -2 and is reported as an error; 0 means success, -1
                // cancel, and any other code is ignored.
                int code = intent.getIntExtra(CODE, -2);
                GiantSDKLog.getInstance().i(TAG, "WXCBBroadcastReceiver:onReceive -- code = " + code);
                // The platform is looked up by name on every broadcast; a null result throws
                // inside the try and is only printed.
                MPlatform mp = MPlatformReflect.getMPlatform(MPlatformWX.NAME);
                if (code == 0) {
                    mp.sendSuccessMsg(extraJsonData);
                } else if (-1 == code) {
                    mp.sendCancelMsg();
                } else if (-2 == code) {
                    mp.sendErrorMsg(code, extraJsonData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
