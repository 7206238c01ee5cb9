/*
 * Fetches signed QR-login parameters from a server and then opens WXQrcodeActivity with them.
 * getTicket posts the app id as JSON login_data with type 3, a client-info header and a game id
 * header, sending it to a URL read from the user-info map. The response arrives asynchronously: on
 * success the body's data object becomes four Intent extras for the QR screen, while network
 * failures, server failures and parse errors only show a toast, so no screen opens in those cases.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * 微信扫码登录辅助类
 */

public class WXQrcodeUtils {
    /**
     * Key in IZTLibBase's user-info map under which the ticket endpoint URL is stored.
     */
    private static final String TICKET_URL_KEY = "config.share.wx.ticket.url";

    /**
     * activity is captured by the callback and used later to launch the QR screen, so it must
     * still be usable when the response arrives. appid is only sent to the server; the app id
     * given to the QR screen comes from the response.
     */
    public static void getTicket(final Activity activity, String appid) {
        JSONObject js = new JSONObject();
        try {
            js.put("app_id", appid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String game_id;
        // Prefers the game id in the user-info map and falls back to shared preferences when that
        // value is empty or when reading the map throws.
        try {
            game_id = TextUtils.isEmpty(IZTLibBase.getUserInfo().get("game_id")) ? ZTSharedPrefs.getString(activity, "game_id") : IZTLibBase.getUserInfo().get("game_id");
        } catch (Exception e) {
            game_id = ZTSharedPrefs.getString(activity, "game_id");
        }
        ZTHttpService.post().addParams("login_data", js.toString())
                .addParams("type", "3")
                .addHeader("X-CLIENT-INFO", ZTDeviceUtil.getClientInfo())
                .addHeader("X-GAME-ID", game_id)
                .url(IZTLibBase.getUserInfo().get(TICKET_URL_KEY))
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                    // Maps the failure to a ZTException message constant by type. Subclasses are
                    // tested before their parents: SocketTimeoutException, ConnectException and
                    // UnknownHostException are all IOExceptions, and ConnectException is a
                    // SocketException, so reordering would give the wider message. Any other
                    // throwable keeps the RuntimeException message.
                    private void sendErrorMsg(Throwable e) {
                        GiantSDKLog.getInstance().i("addChatter:" + e.getMessage());
                        String errorMsg = ZTException.RuntimeException;
                        if (e != null) {
                            if (e instanceof SocketTimeoutException) {
                                errorMsg = ZTException.SocketTimeoutException;
                            } else if (e instanceof ConnectException) {
                                errorMsg = ZTException.ConnectException;
                            } else if (e instanceof SocketException) {
                                errorMsg = ZTException.SocketException;
                            } else if (e instanceof UnknownHostException) {
                                errorMsg = ZTException.UnknownHostException;
                            } else if (e instanceof IOException) {
                                errorMsg = ZTException.IOException;
                            } else if (e instanceof NullPointerException) {
                                errorMsg = ZTException.NullPointerException;
                            } else if (e instanceof ClassCastException) {
                                errorMsg = ZTException.ClassCastException;
                            } else if (e instanceof IllegalArgumentException) {
                                errorMsg = ZTException.IllegalArgumentException;
                            } else if (e instanceof SecurityException) {
                                errorMsg = ZTException.SecurityException;
                            } else if (e instanceof UnsupportedOperationException) {
                                errorMsg = ZTException.UnsupportedOperationException;
                            }
                        }
                        // The toast uses the SDK's global context rather than the captured
                        // activity.
                        ToastUtils.showToast(IZTLibBase.getInstance().getContext(), errorMsg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        sendErrorMsg(e);
                    }

                    @Override
                    public void onServerFailure(int statusCode, String result) {
                        super.onServerFailure(statusCode, result);
                        // The server's body is shown as is, and only when non-empty; an empty body
                        // shows nothing.
                        if (!TextUtils.isEmpty(result)) {
                            ToastUtils.showToast(IZTLibBase.getInstance().getContext(), "" + result, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onSuccess(ZTHttpBaseBean result) {
                        super.onSuccess(result);
                        try {
                            // Expects rawResponse to be a JSON object with a data object; non-JSON
                            // text or a missing data key throws and ends in sendErrorMsg. Fields
                            // missing inside data become empty strings.
                            JSONObject jsonObject = new JSONObject(result.rawResponse).getJSONObject("data");
                            Intent i = new Intent(activity, WXQrcodeActivity.class);
                            // Extra names must match the keys WXQrcodeActivity.initData reads,
                            // including the capitalised appId.
                            i.putExtra("appId", jsonObject.has("appid") ? jsonObject.optString("appid") : "");
                            i.putExtra("noncestr", jsonObject.has("noncestr") ? jsonObject.optString("noncestr") : "");
                            i.putExtra("timestamp", jsonObject.has("timestamp") ? jsonObject.optString("timestamp") : "");
                            i.putExtra("signature", jsonObject.has("signature") ? jsonObject.optString("signature") : "");
                            // This is the only path that opens the QR screen.
                            activity.startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendErrorMsg(e);
                        }
                    }
                });
    }
}
