/*
 * Serves game commands reached through callFunction: binding an account, showing a local
 * notification, registering with the data SDK and a family of server queries. Each query merges
 * the caller's map with session values, posts it asynchronously and reports every outcome, success
 * or failure, through answer() and the adapter's sendMessage. All of it needs
 * IZTLibBase.newInstance to have run, since it reads that instance and its user info.
 */
package com.quadania.mobileappsdk.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * The game commands behind IZTLibBaseExtend. Queries go to the SDK server whose address is the
 * config value named below; the answer reaches the game as message 81 {type, msg}.
 */
@Keep
public final class ZTBaseUtils {

    private ZTBaseUtils() {
    }

    /**
     * Keeps the account both in the in-memory user info and in shared preferences.
     */
    public static void bindAccount(String account) {
        IZTLibBase.getUserInfo().set("account", account);
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), "account", account);
    }

    /**
     * Shows a notification now with the map's "title" and "content".
     */
    public static void addLocalNotification(Map<String, String> map) {
        Context context = IZTLibBase.getInstance().getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel, so the channel is created on each call
        // before the builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("evvenia_base_local", "local", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "evvenia_base_local");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(map.get("title"))
                .setContentText(map.get("content"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        // The id is the low 16 bits of the current time, 0 to 65535; e.g. a time ending in hex
        // 1A2B3C gives 0x2B3C, 11068. Ids repeat every 65536 ms, and a repeated id replaces a
        // notification still shown.
        nm.notify((int) (System.currentTimeMillis() & 0xffff), builder.build());
    }

    public static void getPaidList(Map<String, String> map) {
        // The first argument becomes the reply's type; the second is the user-info key that holds
        // the server URL.
        query("paidList", "config.paidlist.url", map);
    }

    public static void addChatter(Map<String, String> map) {
        query("addChatter", "config.chatter.url", map);
    }

    public static void getNoticeInfo(Map<String, String> map) {
        query("noticeInfo", "config.notice.url", map);
    }

    public static void getGiftInfo(Map<String, String> map) {
        query("giftInfo", "config.gift.url", map);
    }

    public static void querySkuDetailsAsync(Map<String, String> map) {
        query("skuDetails", "config.sku.url", map);
    }

    /**
     * Registers this game (app id and game id: gid) and the channel with the data SDK.
     */
    public static void initDataPlugin(Context context, String gid) {
        // Passes the game id in the first and third positions, with the adapter's platform number
        // as text between them, so an adapter must exist.
        GADCSDKApi.instance(context).registerSDK(gid, "" + IZTLibBase.getInstance().getPlatform(), gid);
    }

    /**
     * POSTs the map with game_id, channel_id, accid and token to the configured URL; a reply with
     * code 0 answers errcode 0 and its "data", anything else errcode -1 and the reason.
     */
    private static void query(final String type, String urlKey, Map<String, String> map) {
        RequestParams params = new RequestParams();
        // A null map sends only the four session fields.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // The session fields are put after the caller's entries; their values come from user info
        // and getPlatform().
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        params.put("accid", IZTLibBase.getUserInfo().get("accid"));
        params.put("token", IZTLibBase.getUserInfo().get("token"));
        ZTHttpService.post().url(IZTLibBase.getUserInfo().get(urlKey))
                .addParams(params)
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean bean) {
                        super.onSuccess(bean);
                        try {
                            JSONObject json = new JSONObject(bean.rawResponse);
                            // A missing or non-numeric code counts as -1; e.g.
                            // {"code":0,"data":[1,2]} answers errcode 0 with msg [1,2], while
                            // {"code":5} without an error field answers -1 with msg "code 5".
                            if (json.optInt("code", -1) == 0) {
                                answer(type, 0, json.opt("data"));
                            } else {
                                answer(type, -1, json.optString("error", "code " + json.optInt("code", -1)));
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON object also answers errcode -1, with the
                            // parse error text as msg.
                            answer(type, -1, e.getMessage());
                        }
                    }

                    @Override
                    public void onServerFailure(int code, String msg) {
                        super.onServerFailure(code, msg);
                        // Server failures carry the server's message and code through ZTException;
                        // network failures below carry ZTException.ConnectException.
                        answer(type, -1, ZTException.ServerFail(msg, code));
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        answer(type, -1, ZTException.ConnectException);
                    }
                });
    }

    /**
     * Each callback path of a query ends here with a message 81 whose msg is "" instead of null.
     */
    private static void answer(String type, int errcode, Object msg) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "ZTBaseUtils:" + type + " errcode=" + errcode + " msg=" + msg);
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        message.put("type", type);
        message.put("msg", msg == null ? "" : msg);
        // sendMessage posts to the main thread when it is called from another thread, so this may
        // run on the HTTP callback's thread.
        IZTLibBase.getInstance().sendMessage(81, message);
    }
}
