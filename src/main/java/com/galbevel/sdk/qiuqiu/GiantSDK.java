package com.galbevel.sdk.qiuqiu;

import android.app.Activity;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;

public class GiantSDK {

    /**
     * Set by onCreateGiant and passed to GADCSDKApi.instance by every data call below, so
     * onCreateGiant must run first.
     */
    static Activity gActivity;
    // 当前sdk版本号
    private static final String GiantSDK_Version = "v_6.0.4 - ";
    private static final String TAG = "giant";

    /**
     * 保存 Activity，供数据 SDK 使用
     */
    public static void onCreateGiant(Activity activity) {
        Log.d(TAG, "onCreateGiant");
        gActivity = activity;
    }

    public static void initData(String apdid, String channel, String gameuuid) {
        Log.d(TAG, " java data  from c# gameid =  " + apdid + ",appName = " );
        // Any exception from the data SDK is dropped here, so a data failure never reaches the
        // caller.
        try {
            GADCSDKApi.instance(gActivity).registerSDK(apdid, channel, gameuuid);
        } catch (Exception e) {
        }
    }

    /**
     * 数据分析日志开关
     */
    public static void enableDebugData() {
        try {
            GADCSDKApi.instance(gActivity).isEnableDebug(true);
        } catch (Exception e) {
        }
    }

    public static void onGAEvent(String id, String content,String type, int pos, boolean value) {
        try {
            Log.d(TAG, "gameId=" + id + ",policyType=" + pos);
            GADCSDKApi.instance(gActivity).onGAEvent(id, content, type, pos, value);
        } catch (Exception e) {
        }
    }
}
