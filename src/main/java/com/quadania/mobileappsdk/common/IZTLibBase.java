/*
 * Keeps one adapter for the whole process and a shared user-info store, which the other SDK
 * classes read through getInstance() and getUserInfo(). newInstance must run first, because the
 * instance methods use the activity it stores. initQuadaNia then supplies the game's listener.
 * Every result passes through sendMessage. It holds back login results while the privacy dialog is
 * open or after a refusal, and while anti-addiction asks for real-name, keeping them in
 * mHeldLogin, mPrivacyRefused and mRealNameLogin. Channel adapters override the empty hooks; the
 * base only records zone and role data and completes orders.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.galbevel.channel.base.util.BaseUtil;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTPayIntf;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.utils.PluginUtils;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * SDK 入口：游戏通过它初始化、登录、支付、退出并上报角色。
 * newInstance 读取 SDK 配置（assets/ztsdk_config.properties）到 getUserInfo()，
 * 并按配置键 config.adapter.class 创建渠道适配器（其子类）；结果经 initQuadaNia 传入的
 * IZTListener 回给游戏（1 登录、3 支付、8 初始化、81 通用）。
 */
@Keep
public class IZTLibBase extends IZTLibBaseExtend {

    public static final String TAG = "ZTLibBase";
    /** SDK 配置中适配器类名的键 */
    public static final String KEY_ADAPTER_CLASS = "config.adapter.class";

    /**
     * Set only by newInstance and null until then, so callers of getInstance() fail before it.
     */
    private static IZTLibBase sInstance;
    /**
     * Shared by the whole process: config entries merged in by newInstance, plus session values
     * written here such as game_id, zone and role.
     */
    private static final ZTUserInfo sUserInfo = new ZTUserInfo();
    /**
     * The last order passed to payQuadaNia, which postPayQuadaNia overrides read through
     * getPayInfo().
     */
    private static ZTPayInfo sPayInfo;

    protected Activity mActivity;
    protected QuadaNiaListener mGameListener;
    public Map<String, Object> baseData;

    /**
     * The game's callback from initQuadaNia; while it is null, results are logged but not
     * delivered.
     */
    private IZTListener mListener;
    private boolean mLandscape;
    private boolean mLogined;
    /**
     * Set when the privacy dialog is shown and cleared by its agree or disagree callback;
     * sendMessage holds login results while it is set.
     */
    private GAPrivacyDialog mPrivacyDialog;
    /**
     * The latest login result that arrived while the privacy dialog was open; a later one replaces
     * it.
     */
    private ZTMessage mHeldLogin;
    /**
     * True after a refusal given before any login result arrived; the next login result is then
     * dropped and the flag cleared.
     */
    private boolean mPrivacyRefused;
    /**
     * A successful login result that the anti-addiction check kept back, released by
     * channelRealNameCallBack.
     */
    private ZTMessage mRealNameLogin;

    public static IZTLibBase getInstance() {
        return sInstance;
    }

    /**
     * Loads the SDK config into user info and creates the adapter it names (this base class when
     * it names none).
     */
    public static void newInstance(Activity activity) {
        // Config is merged into the shared store before the adapter is chosen, because the adapter
        // class name itself is read from there.
        sUserInfo.putAll(BaseUtil.getProperties(activity));
        String adapter = sUserInfo.get(KEY_ADAPTER_CLASS);
        // The named class must extend this one, or the cast throws ClassCastException; a missing
        // or empty key yields this base class with its empty channel hooks.
        IZTLibBase lib = adapter == null || adapter.isEmpty()
                ? new IZTLibBase() : (IZTLibBase) ReflectUtils.reflect(adapter).newInstance().get();
        lib.mActivity = activity;
        lib.mGameListener = new AccountListener();
        sInstance = lib;
        GiantSDKLog.getInstance().d(TAG, "newInstance: " + lib.getClass().getName());
    }

    public static ZTUserInfo getUserInfo() {
        return sUserInfo;
    }

    public static ZTPayInfo getPayInfo() {
        return sPayInfo;
    }

    public static void setPayInfo(ZTPayInfo payInfo) {
        sPayInfo = payInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity.getApplicationContext();
    }

    public int getPlatform() {
        return 0;
    }

    public String getAdapter() {
        return "";
    }

    public String getChannelSDKVersion() {
        return "";
    }

    public String getFrameworkVersion() {
        return "2.7.4";
    }

    /**
     * Only the exact text 1 turns debug on; a missing key or any other value means off.
     */
    public boolean getDebugMode() {
        return "1".equals(sUserInfo.get("config.debug"));
    }

    public boolean getDebugModeGame() {
        return "1".equals(sUserInfo.get("config.debug.game"));
    }

    public boolean isLandscape() {
        return mLandscape;
    }

    public boolean isLogined() {
        return mLogined;
    }

    /**
     * Hands a result to the game's listener as (id, errcode, json), on the main thread (posted
     * there when sent from another thread). A login answer (1) also sets isLogined(); a successful
     * one goes to the anti-addiction check first and is held while it asks for real-name
     * (channelRealNameCallBack hands it on).
     */
    public void sendMessage(final int id, final ZTMessage message) {
        // Calls from other threads are re-posted to the UI thread and re-enter this method there,
        // so the checks below run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(id, message);
                }
            });
            return;
        }
        // Privacy is checked first: while the dialog is open the result is held for agree(), and
        // after an early refusal the first late result is dropped. In both cases mLogined keeps
        // its value, and clearing mPrivacyRefused limits a refusal to one dropped result.
        if (id == 1 && (mPrivacyDialog != null || mPrivacyRefused)) {
            // 隐私未决时登录结果先留着；拒绝后到达的不交给游戏
            if (mPrivacyDialog != null) {
                mHeldLogin = message;
            }
            mPrivacyRefused = false;
            return;
        }
        if (id == 1) {
            // Set before the anti-addiction check, so isLogined() is already true while a result
            // waits for real-name.
            mLogined = message.errcode == 0;
        }
        // 登录结果先交给防沉迷：实名未过时留着，实名成功或防沉迷页放行后再交给游戏
        if (id == 1 && message.errcode == 0
                && !GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(message.getJson_obj())) {
            // When loginAntiAddictionResponse returns false, the result is kept without being
            // logged or delivered; a newer kept result replaces an older one.
            mRealNameLogin = message;
            return;
        }
        GiantSDKLog.getInstance().d(TAG, "sendMessage " + id + " errcode=" + message.errcode + " " + message.getJson_obj());
        if (mListener != null) {
            mListener.onFinished(id, message.errcode, message.getJson_obj());
        }
        // 支付结果交给防沉迷
        if (id == 3) {
            // Anti-addiction sees a pay result only after the game has received it.
            GAAntiAddictionApi.getInstance().payAntiAddictionResponse(message.getJson_obj());
        }
    }

    // ----------------- 初始化 -----------------

    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        // Stored before the channel and plugin init below, so any result they send through
        // sendMessage can reach the game.
        mListener = listener;
        mLandscape = isLandscape;
        sUserInfo.set("game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        // Copies the login address out of user info, so later changes to config.login.url don't
        // reach ZTConsts.
        ZTConsts.Config.CONFIG_V4_LOGIN_URL = sUserInfo.get("config.login.url");
        GiantSDKLog.getInstance().init(mActivity);
        ZTHttpService.initZtHttpClient(new OkHttpClient(), mActivity.getApplication());
        initEVVENIAChannelBack(gameId, appName, isLandscape);
        PluginUtils.doPlugin(mActivity, gameId, isLandscape);
    }

    /**
     * The channel's own init, after the SDK's; adapters override it.
     */
    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
    }

    // ----------------- 登录与角色 -----------------

    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        // The zone is stored even when no dialog opens; setRole later overwrites it with the
        // role's zone.
        sUserInfo.set("zoneId", zoneId);
        sUserInfo.set("zoneName", zoneName);
        // Opens the dialog only when none is open and no consent was stored earlier; otherwise
        // this base method does nothing more.
        if (mPrivacyDialog == null
                && !ZTSharedPrefs.getBoolean(mActivity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY)) {
            showPrivacyBeforeLogin();
        }
    }

    /**
     * The SDK's privacy consent: "agree" hands the held login result to the game, "disagree"
     * answers the login with errcode -1.
     */
    private void showPrivacyBeforeLogin() {
        // Assigned before the dialog is shown, so sendMessage already holds any login result that
        // arrives while it is up.
        mPrivacyDialog = new GAPrivacyDialog();
        mPrivacyDialog.registerLoginCallback(new GAPrivacyDialog.GAPrivacyResultCallBack() {
            @Override
            public void agree() {
                // The held result is read and the fields are cleared before sending, so it passes
                // the privacy check and goes on to mLogined and anti-addiction; if nothing is
                // held, agreeing sends nothing.
                ZTMessage held = mHeldLogin;
                mPrivacyDialog = null;
                mHeldLogin = null;
                if (held != null) {
                    sendMessage(1, held);
                }
            }

            @Override
            public void disagree() {
                // True when no login result has arrived yet, so one may still come.
                boolean waiting = mHeldLogin == null;
                mPrivacyDialog = null;
                mHeldLogin = null;
                // The dialog field is already cleared, so this -1 answer with msg privacy
                // disagreed is not held.
                ZTMessage refused = new ZTMessage();
                refused.errcode = -1;
                refused.put("msg", "privacy disagreed");
                sendMessage(1, refused);
                // Set only after the -1 answer, so that answer is not dropped; a login result that
                // arrives later is dropped once. A result that was already held is discarded
                // instead.
                mPrivacyRefused = waiting;
            }
        });
        mPrivacyDialog.onFragmentShow(mActivity.getFragmentManager(), "PrivacyDialog");
    }

    public void switchAccountQuadaNia() {
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    public boolean isHasCenterQuadaNia() {
        return false;
    }

    public void enterCenterQuadaNia() {
    }

    public boolean isHasRealNameAuth() {
        return false;
    }

    public void realNameAuth() {
    }

    /**
     * The SDK's dialogs let the player go on (real-name bound, or the anti-addiction page's
     * "login"): the held login result goes to the game, as given when result is a login result.
     */
    public void channelRealNameCallBack(JSONObject result) {
        GiantSDKLog.getInstance().d(TAG, "channelRealNameCallBack: " + result);
        // The held result is taken and cleared first, so a second callback finds nothing and
        // returns without calling the listener.
        final ZTMessage held = mRealNameLogin;
        mRealNameLogin = null;
        if (held == null) {
            return;
        }
        // For the action login, the callback's JSON replaces the held result's JSON; for any other
        // action the original login JSON is sent.
        if ("login".equals(result.optString("action"))) {
            held.setJson_obj(result);
        }
        // Delivered straight to the listener rather than through sendMessage, so the privacy and
        // anti-addiction checks don't run again and mLogined stays as already set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFinished(1, held.errcode, held.getJson_obj());
                }
            }
        });
    }

    public void loginOkQuadaNia(String charid, String charname, String charlevel, String zoneId, String zoneName) {
        // The overloads without params pass null, and every variant only records the role in user
        // info.
        loginOkQuadaNia(charid, charname, charlevel, zoneId, zoneName, null);
    }

    public void loginOkQuadaNia(String charid, String charname, String charlevel, String zoneId, String zoneName,
                                Map<String, Object> params) {
        setRole(charid, charname, charlevel, zoneId, zoneName);
    }

    public void createRoleQuadaNia(String charid, String charname, String charlevel, String zoneId, String zoneName) {
        createRoleQuadaNia(charid, charname, charlevel, zoneId, zoneName, null);
    }

    public void createRoleQuadaNia(String charid, String charname, String charlevel, String zoneId, String zoneName,
                                   Map<String, Object> params) {
        setRole(charid, charname, charlevel, zoneId, zoneName);
    }

    /**
     * The int level becomes its decimal text, e.g. 12 gives "12"; in this overload the zone
     * arguments come before the level.
     */
    public void roleLevelUpQuadaNia(String charid, String charname, String zoneId, String zoneName, int level) {
        roleLevelUpQuadaNia(charid, charname, zoneId, zoneName, String.valueOf(level), null);
    }

    public void roleLevelUpQuadaNia(String charid, String charname, String zoneId, String zoneName, String level,
                                    Map<String, Object> params) {
        setRole(charid, charname, level, zoneId, zoneName);
    }

    private static void setRole(String charid, String charname, String charlevel, String zoneId, String zoneName) {
        sUserInfo.set("charid", charid);
        sUserInfo.set("charname", charname);
        sUserInfo.set("charlevel", charlevel);
        sUserInfo.set("zoneId", zoneId);
        sUserInfo.set("zoneName", zoneName);
    }

    // ----------------- 支付 -----------------

    /**
     * Stores the order, completes it from the SDK state and hands it to the channel.
     */
    public boolean payQuadaNia(ZTPayInfo payInfo) {
        // Stored first because postPayQuadaNia takes no argument and reads the order through
        // getPayInfo(); covertPayParams then fills that same object in place.
        setPayInfo(payInfo);
        covertPayParams(payInfo);
        postPayQuadaNia();
        return true;
    }

    /**
     * Fills the order's adapter, channel, game and account fields that the game left empty.
     */
    protected ZTPayInfo covertPayParams(ZTPayInfo payInfo) {
        // Adapter and channel id are always overwritten, e.g. the base class sets adapter "" and
        // channel "0"; game id and account are filled only when they are empty or null.
        payInfo.setAdapter(getAdapter());
        payInfo.setChannelId("" + getPlatform());
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            payInfo.setGameId(sUserInfo.get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getAccount())) {
            payInfo.setAccount(sUserInfo.get("accid"));
        }
        return payInfo;
    }

    /**
     * The channel's pay screen for getPayInfo(); adapters override it.
     */
    protected void postPayQuadaNia() {
    }

    // ----------------- 退出 -----------------

    public boolean isHasQuitDialog() {
        return false;
    }

    public void quitQuadaNia() {
    }

    // ----------------- 游戏命令与数据 -----------------

    /**
     * Runs the game command of that name: a public method (name, Map) of this adapter or of
     * IZTLibBaseExtend, e.g. checkLicense, getPaidList, getNoticeInfo, feedBack. An unknown name is
     * only logged.
     */
    public void callFunction(String name, Map<String, String> map) {
        try {
            // getMethod finds public methods of the runtime adapter class and its supertypes, but
            // only those whose parameter is declared exactly as Map; e.g. "getPaidList" runs
            // getPaidList(Map) when that method exists. Static commands are invoked without a
            // receiver.
            Method method = getClass().getMethod(name, Map.class);
            method.invoke(Modifier.isStatic(method.getModifiers()) ? null : this, map);
        } catch (Exception e) {
            // A missing method, a wrong argument or an exception thrown by the command ends here
            // as a warning, and the game gets no answer from this method.
            GiantSDKLog.getInstance().w(TAG, "callFunction " + name + ": " + e);
        }
    }

    /**
     * "getChannelData": the channel's ad id (config.ad_id); "getValueByKey": the user-info value
     * of map key "key". Else, or when absent, "".
     */
    public String CallFuncWithSync(String name, HashMap<String, String> map) {
        String value = null;
        if ("getChannelData".equals(name)) {
            // The map is ignored for getChannelData; for getValueByKey a null map gives "", and
            // {key: game_id} returns the stored game id.
            value = sUserInfo.get("config.ad_id");
        } else if ("getValueByKey".equals(name) && map != null) {
            value = sUserInfo.get(map.get("key"));
        }
        return value == null ? "" : value;
    }

    /**
     * Opens a page in the SDK's web screen (webview.ZTBaseWebActivity, its own process).
     */
    public void openBaseWeb(String url) {
        Intent intent = new Intent(mActivity, ZTBaseWebActivity.class);
        intent.putExtra(ZTBaseWebActivity.WEB_URL, url);
        intent.putExtra(ZTBaseWebActivity.WEB_GAMEID, sUserInfo.get("game_id"));
        intent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, mLandscape);
        mActivity.startActivity(intent);
    }

    /**
     * A tracking event to the data SDK (reached by name, as the tree does).
     */
    public void onGAEvent(String gameId, String eventId, String json, int policy, boolean fullData) {
        // Catching Throwable means an absent data SDK, or any failure inside it, is only logged at
        // debug level.
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", getContext())
                    .method("onGAEvent", gameId, eventId, json, policy, fullData);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(TAG, "onGAEvent: no data SDK " + t);
        }
    }

    // ----------------- 生命周期 -----------------

    public void onPauseQuadaNia() {
    }

    public void onResumeQuadaNia() {
    }

    public void onStartQuadaNia() {
    }

    public void onStopQuadaNia() {
    }

    public void onRestartQuadaNia() {
    }

    public void onNewIntentQuadaNia(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChangedQuadaNia(Configuration newConfig) {
    }

    public void onWindowFocusChangedQuadaNia(boolean hasFocus) {
    }

    public void onRequestPermissionsResultQuadaNia(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Activity results go on to the share plugin (reached by name, as the tree does).
     */
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        // Works like onGAEvent: any failure, including an absent share plugin, is logged and
        // ignored.
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance")
                    .method("onActivityResult", requestCode, resultCode, data);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(TAG, "onActivityResultQuadaNia: no share plugin " + t);
        }
    }

    public void destroyQuadaNia() {
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance").method("onDestroy");
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(TAG, "destroyQuadaNia: no share plugin " + t);
        }
    }

    /**
     * mGameListener: the channel's login is converted to the SDK account by the SDK server
     * (BaseUtil.reAuthConvertAccount); the answer reaches the game as message 1.
     */
    private static class AccountListener implements QuadaNiaListener {

        @Override
        public void convertAccount(Activity activity, IZTLibBase libBase, HashMap<String, Object> userInfo,
                                   HashMap<String, Boolean> bindOptFilter, final ZTConvertSimple convertSimple) {
            // The caller's filter is copied before send_message is added, so the caller's map is
            // left unchanged.
            HashMap<String, Boolean> filter = new HashMap<>(bindOptFilter);
            // BaseUtil puts the login message into ZTSDK.message, and it goes out here as 1
            filter.put("send_message", true);
            BaseUtil.reAuthConvertAccount(activity, libBase, userInfo, filter, new ZTConvertSimple() {
                @Override
                public void onSuccess(ZTSDK ztsdk, IZTLibBase lib) {
                    // The channel's callback runs first; then the converted login goes to the game
                    // as message 1 through sendMessage and its privacy and anti-addiction checks.
                    convertSimple.onSuccess(ztsdk, lib);
                    lib.sendMessage(1, ztsdk.message);
                }

                @Override
                public void onFailure(Throwable throwable, String msg, IZTLibBase lib) {
                    convertSimple.onFailure(throwable, msg, lib);
                    // A failed conversion still answers the login, with errcode -1 and the reason,
                    // or "" when there is none, as msg.
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    message.put("msg", msg == null ? "" : msg);
                    lib.sendMessage(1, message);
                }
            });
        }

        @Override
        public void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf) {
            libBase.payQuadaNia(payInfo);
        }

        @Override
        public int getCurrentVersion() {
            return 274;
        }

        /**
         * The channel takes the payment; there is no SDK pay server.
         */
        @Override
        public String getPayUrl() {
            return null;
        }

        @Override
        public String getConvertUrl() {
            // Built from config.channel.url plus a fixed path, e.g. a base of X gives
            // X/service/v2/re-auth.
            return sUserInfo.get("config.channel.url") + "/service/v2/re-auth";
        }
    }
}
