/*
 * Records game events and uploads each one, merged with device data, to a collector URL as a JSON
 * POST. A caller gets the shared instance and calls registerSDK, then event or onGAEvent. Each
 * call first copies user fields from the event JSON and passes the event to the IGADCBase plugin
 * if one exists. It returns early when the upload switch is off or no collector URL is configured.
 * Otherwise it queues the upload on one daemon worker, so the POST never runs on the caller's
 * thread.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 数据 SDK 的入口：登记游戏，打开调试日志，把事件连同设备数据发往采集服务器。
 * 采集服务器地址是 SDK 配置（ztsdk_config.properties，载入 IZTLibBase.getUserInfo()）中的 CONFIG_COLLECTOR_URL。
 */
public class GADCSDKApi {
    public static final String CONFIG_COLLECTOR_URL = "config.gadc.url";
    /** 已安装应用列表最多每天随事件发送一次 */
    private static final long APP_LIST_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * Used as both the connect and the read timeout of each POST, in milliseconds, so an upload
     * waits up to 15 s to connect and up to 15 s for a read.
     */
    private static final int TIMEOUT = 15000;

    private static GADCSDKApi sInstance;

    public String appId;
    public String openid;
    public String account;
    public String charid;
    public String zoneid;
    public String openidtype;
    public String SysLanguage;
    public String page;
    public String level;

    private final Context mContext;
    private String mGameUuid;
    /**
     * With a single worker, uploads run one at a time in the order they were submitted, so a slow
     * collector delays every later event rather than running them in parallel.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // 后台线程不阻止进程退出
            Thread thread = new Thread(r, "gadc-event");
            thread.setDaemon(true);
            return thread;
        }
    });

    private GADCSDKApi(Context context) {
        mContext = context;
        IGADCBase.newInstance(context);
    }

    public static synchronized GADCSDKApi instance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton never holds an Activity; the first
            // caller's context wins and later arguments are ignored.
            sInstance = new GADCSDKApi(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 登记游戏：appId 与渠道号存入数据 SDK 的存储，随后每个事件都带上。
     */
    public void registerSDK(String appId, String channelId, String gameUuid) {
        this.appId = appId;
        mGameUuid = gameUuid;
        GADCPreferences.saveAppId(mContext, appId);
        GADCPreferences.saveChannelId(mContext, channelId);
        GADCLog.d("registerSDK appId=" + appId + ", channelId=" + channelId + ", gameUuid=" + gameUuid);
    }

    public void isEnableDebug(boolean enable) {
        GADCLog.setDebug(enable);
    }

    public void event(String eventId, String json, int policy, boolean fullData) {
        onGAEvent(null, eventId, json, policy, fullData);
    }

    /**
     * @param policy   只有 GADC_WriteDataPolicyNetwork：事件立即发送
     * @param fullData true 带全部设备数据，false 只带简要数据
     */
    public void onGAEvent(final String gameId, final String eventId, final String json, int policy,
                          final boolean fullData) {
        // Runs before the switch and URL checks, so user fields are recorded even for events that
        // are never uploaded.
        takeUserFields(json);
        IGADCBase plugin = IGADCBase.getInstance();
        if (plugin != null) {
            plugin.onGAEvent(eventId, json);
        }
        // Only the value "1" turns uploading off; any other value, including null, lets the event
        // through.
        if ("1".equals(GADCPreferences.getDataUploadSwitch())) {
            GADCLog.d("data upload closed, event " + eventId + " not sent");
            return;
        }
        final String url = GADCPreferences.getUserInfo(CONFIG_COLLECTOR_URL);
        if (TextUtils.isEmpty(url)) {
            GADCLog.d("no " + CONFIG_COLLECTOR_URL + ", event " + eventId + " not sent");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Device data is gathered on the worker thread. The event keys are put after
                    // it, so eventid, content, gameid and gameuuid overwrite any device field with
                    // the same name.
                    JSONObject body = new JSONObject(buildData(fullData));
                    body.put("eventid", eventId);
                    // content is put as a string, so the caller's JSON is sent escaped inside the
                    // body rather than as a nested object.
                    body.put("content", json);
                    if (!TextUtils.isEmpty(gameId)) {
                        body.put("gameid", gameId);
                    }
                    if (!TextUtils.isEmpty(mGameUuid)) {
                        body.put("gameuuid", mGameUuid);
                    }
                    post(url, body.toString());
                } catch (Throwable e) {
                    GADCLog.e(e, "event " + eventId + " not sent");
                }
            }
        });
    }

    /**
     * 事件内容里的用户字段（如登录事件 1010 的 openid、account、openidtype、SysLanguage）
     * 记到本对象上，之后的事件都带上它们。
     */
    private void takeUserFields(String json) {
        try {
            // A json that is not an object, or null, throws here and leaves every field unchanged.
            // For example, {"openid":"a1"} changes only openid, and the other seven fields keep
            // their previous values.
            JSONObject object = new JSONObject(json);
            openid = object.optString("openid", openid);
            account = object.optString("account", account);
            charid = object.optString("charid", charid);
            zoneid = object.optString("zoneid", zoneid);
            openidtype = object.optString("openidtype", openidtype);
            SysLanguage = object.optString("SysLanguage", SysLanguage);
            page = object.optString("page", page);
            level = object.optString("level", level);
        } catch (Throwable e) {
            GADCLog.d(e, "event content is not a JSON object");
        }
    }

    private Map<String, Object> buildData(boolean fullData) {
        GADCWrappedData wrappedData = GADCWrappedData.instance(mContext);
        if (!fullData) {
            return wrappedData.buildSimpleData();
        }
        Map<String, Object> data = wrappedData.buildAllData();
        data.putAll(wrappedData.buildSdkModuleData());
        long now = System.currentTimeMillis();
        // APP_LIST_INTERVAL is 86,400,000 ms. If the last stamp is T, a full event at T plus 23
        // hours omits the app list. One at T plus 24 hours or later includes it and moves the
        // stamp to now. With no stamp yet, the first full event includes it.
        if (!GADCPreferences.hasAppListTimeInternal(mContext)
                || now - GADCPreferences.getAppListTimeInternal(mContext) >= APP_LIST_INTERVAL) {
            data.putAll(wrappedData.appInstalledData());
            // The stamp is saved while the body is still being built, so a later failed POST still
            // waits a full day before the list is sent again.
            GADCPreferences.saveAppListTimeInternal(mContext, now);
        }
        return data;
    }

    private void post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory factory = GADCSSLContext.createSSLSocketFactory();
                if (factory != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream. Either stream is
            // only opened and closed; the response content is never read.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            GADCLog.d("collector answered " + code);
        } finally {
            conn.disconnect();
        }
    }
}
