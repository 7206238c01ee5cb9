/*
 * Base for each login and share platform. A request stores its callback and marks the platform as
 * current. Every reply is sent with the shared static actionType as it stands at reply time, so a
 * request's action must be set before its platform answers. Subclasses supply the SDK work through
 * the abstract inner methods and the entry points doLogin and doShare.
 */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

/**
 * A login and share platform. Share results go to the game (marsShareSendMessage); login results
 * go to the callback of the request (sendSuccessMsg, sendCancelMsg, sendErrorMsg).
 */
public abstract class MPlatform {
    /**
     * The GAShareType.ACTION_* of the request in progress, shared by all platforms (one request runs
     * at a time).
     */
    public static int actionType;
    /**
     * How the platform reads its SDK's next answer: 0 share, 1 login, 2 user info.
     */
    protected int mCallbackType;
    /**
     * The platform whose doLogin or doShare ran last; it is static, so all platforms share one
     * value.
     */
    private static MPlatform current;
    private MShareSDKCallback marsCallback;

    /**
     * A share result (0 ok, -1 cancel, -4 error) to the game, as message 82.
     */
    public static void marsShareSendMessage(int code, int action, String msg) {
        MShareSDK.getInstance().sendShareResult(code, action, msg);
    }

    /**
     * The platform's app key from the SDK config: key "config.share.<wx|qq|wb>.<key>", the family being
     * the platform's package (WeChat chat and Moments share their keys, as do QQ and Qzone).
     */
    protected String getPlatformConfig(String key) {
        String pkg = getClass().getPackage().getName();
        // Takes the last segment of the subclass's package; e.g. a class in
        // com.evvenia.gup.sharesdk.wx asked for key k reads "config.share.wx.k".
        return IZTLibBase.getUserInfo().get("config.share." + pkg.substring(pkg.lastIndexOf('.') + 1) + "." + key);
    }

    /**
     * Every doLogin and doShare sets its callback here, which makes this the platform of the request
     * in progress.
     */
    public void setMarsCallback(MShareSDKCallback callback) {
        marsCallback = callback;
        current = this;
    }

    /**
     * The platform of the request in progress (the one activity results belong to), null before any.
     */
    public static MPlatform getCurrent() {
        return current;
    }

    public void sendSuccessMsg(String json) {
        sendCallback(0, json);
    }

    public void sendCancelMsg() {
        sendCallback(-1, "取消");
    }

    public void sendErrorMsg(int code) {
        sendCallback(code, "");
    }

    public void sendErrorMsg(int code, String msg) {
        sendCallback(code, msg);
    }

    private void sendCallback(int code, String data) {
        // Read once into a local, so an onDestroy between the check and the call cannot leave a
        // null callback to call.
        MShareSDKCallback callback = marsCallback;
        if (callback != null) {
            // actionType is read now, not when the request started, so a request begun in between
            // relabels this reply.
            callback.onResult(code, actionType, data);
        }
    }

    public void onDestroy() {
        // Later replies are dropped, but current may still point here.
        marsCallback = null;
    }

    public abstract void loginInner(Activity activity);

    public abstract void shareInner(Activity activity, GAShareParams params, int type);

    public abstract void userInner(Object object);

    public abstract void logout();

    public abstract void handleResult(int requestCode, int resultCode, Intent data);

    public abstract String getVersion();

    public abstract String getPlatformName();

    public abstract MPlatform getPlatformType();

    public abstract int getPlatformId();

    /**
     * MPlatformWX shows the expected order: setMarsCallback, then actionType, then the inner call
     * that starts the SDK.
     */
    public abstract void doLogin(Activity activity, MShareSDKCallback callback);

    public abstract void doShare(Activity activity, GAShareParams params, int type, MShareSDKCallback callback);
}
