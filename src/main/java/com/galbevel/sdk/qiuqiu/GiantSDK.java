/*
 * Forwards data-analytics calls to GADCSDKApi using one static Activity. onCreateGiant stores it,
 * and initData, enableDebugData and onGAEvent each pass it to GADCSDKApi.instance, so
 * onCreateGiant has to run first or those calls pass null. The three forwarding methods catch
 * Exception and drop it, so callers get no sign of failure.
 */
package com.galbevel.sdk.qiuqiu;

import android.app.Activity;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;

public class GiantSDK {

    /**
     * Package-private and shared by all calls; stays null until onCreateGiant runs.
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

    public static void initData(String appId, String channel, String gameuuid) {
        Log.d(TAG, " java data  from c# gameid =  " + appId + ",appName = " );
        try {
            GADCSDKApi.instance(gActivity).registerSDK(appId, channel, gameuuid);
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

    public static void onGAEvent(String gameId, String eventId,String json, int policy, boolean fullData) {
        try {
            Log.d(TAG, "gameId=" + gameId + ",policyType=" + policy);
            GADCSDKApi.instance(gActivity).onGAEvent(gameId, eventId, json, policy, fullData);
        } catch (Exception e) {
        }
    }
}
