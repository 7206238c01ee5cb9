/*
 * Routes share requests from the game to the platform object that MPlatformReflect makes for a
 * name, and turns every platform answer into one message to the game through IZTLibBase. Activity
 * results go to MPlatform.getCurrent(), the platform whose request ran last, and onDestroy reaches
 * every platform made so far. The single instance is created lazily, and getContext returns null
 * until initSdk has run.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * The share plugin's entry, reached by class name from the SDK: init, shares, and the activity
 * results and destroy the platforms need. Share results reach the game as message 82 (errcode: 0
 * ok, -1 cancel, -4 error; JSON "action", "msg").
 */
public class MShareSDK implements MShareSDKCallback {
    private static final String TAG = "MShareSDK";
    private static MShareSDK instance;
    private Context context;

    public static synchronized MShareSDK getInstance() {
        if (instance == null) {
            instance = new MShareSDK();
        }
        return instance;
    }

    public static void initSdk(Context context) {
        // Keeps the application context rather than the caller's, so a passed activity is not held
        // after it closes.
        getInstance().context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * name is a GAShareType platform name, type a GAShareType share type.
     */
    public void doShare(Activity activity, String name, GAShareParams params, int type) {
        GiantSDKLog.getInstance().i(TAG, "doShare " + name + " type " + type);
        MPlatform platform = MPlatformReflect.getMPlatform(name);
        if (platform == null) {
            // An unknown name never reaches a platform, so no request sets actionType here; the
            // error carries whatever action the last request left.
            sendShareResult(-4, MPlatform.actionType, "不支持的分享渠道 " + name);
            return;
        }
        // MPlatformWX and MPlatformWXMoments make themselves current and keep this object as their
        // callback, so their answers return through onResult.
        platform.doShare(activity, params, type, this);
    }

    /**
     * What a platform reports through the callback of a share: to the game like a share result.
     */
    @Override
    public void onResult(int code, int action, String data) {
        sendShareResult(code, action, data);
    }

    public void sendShareResult(int code, int action, String msg) {
        GiantSDKLog.getInstance().i(TAG, "share result " + code + " action " + action + " " + msg);
        ZTMessage message = new ZTMessage();
        message.errcode = code;
        message.put("action", action);
        message.put("msg", msg);
        IZTLibBase.getInstance().sendMessage(82, message);
    }

    /**
     * An activity result goes to the platform of the request in progress only (QQ and Qzone read
     * the same request codes).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MPlatform platform = MPlatform.getCurrent();
        if (platform != null) {
            platform.handleResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (MPlatform platform : MPlatformReflect.getMPlatforms()) {
            platform.onDestroy();
        }
    }
}
