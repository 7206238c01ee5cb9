/*
 * The same WeChat code as MPlatformWX but aimed at the timeline scene, with id 2 and its own share
 * action; login is passed on to the MPlatformWX instance instead of running here.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Sharing to WeChat Moments (login is WeChat's, as on MPlatformWX).
 */
public class MPlatformWXMoments extends BaseWXPlatform {
    public static String NAME = "MPlatformWXMoments";

    @Override
    int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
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
        return 2;
    }

    /**
     * The delegation makes the WX instance current and sets ACTION_WX_LOGIN, so a login started
     * here reports as a WeChat login.
     */
    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback) {
        // WeChat's login answer reaches the MPlatformWX instance (WXCBBroadcastReceiver)
        MPlatformReflect.getMPlatform(MPlatformWX.NAME).doLogin(activity, callback);
    }

    @Override
    public void doShare(Activity activity, GAShareParams params, int type, MShareSDKCallback callback) {
        setMarsCallback(callback);
        // Its own action value lets the game tell a Moments share result from a chat share.
        actionType = GAShareType.ACTION_WXMOMENTS_SHARE;
        shareInner(activity, params, type);
    }
}
