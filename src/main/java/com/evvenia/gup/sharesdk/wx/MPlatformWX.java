/*
 * The WeChat chat-scene platform: it identifies itself by NAME and id 1, and sets the callback and
 * action before starting the inherited WeChat login or share.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * WeChat login and sharing to a chat.
 */
public class MPlatformWX extends BaseWXPlatform {
    public static String NAME = "MPlatformWX";

    @Override
    int getScene() {
        // The chat scene; MPlatformWXMoments differs here by using the timeline scene.
        return SendMessageToWX.Req.WXSceneSession;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback) {
        setMarsCallback(callback);
        // Set before loginInner, so any reply sent during or after it carries the login action.
        actionType = GAShareType.ACTION_WX_LOGIN;
        loginInner(activity);
    }

    @Override
    public void doShare(Activity activity, GAShareParams params, int type, MShareSDKCallback callback) {
        setMarsCallback(callback);
        actionType = GAShareType.ACTION_WX_SHARE;
        shareInner(activity, params, type);
    }
}
