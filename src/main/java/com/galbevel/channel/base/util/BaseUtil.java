/*
 * Static helpers for channel login and configuration. reAuthConvertAccount gathers config, device
 * data, promoter and ad ids, and caller parameters into one map, and convertAccount sends it as a
 * GET to the re-auth endpoint. On code 0 it stores accid, token, entity, sign and, optionally,
 * gaplaySign in user info, builds a login message, and either sends it as message 34 or attaches
 * it to the parsed entity for the listener. getChannelConf fetches channel config and hands the
 * parsed realname integer to the listener. The remaining helpers read .properties assets and
 * report a client error event.
 */
package com.galbevel.channel.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galbevel.channel.http.HttpManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.sdk.ParseJson;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class BaseUtil {

    /**
     * @param controlSuccessMap {"account" :''  不给用户设置默认的account}
     */
    public static void reAuthConvertAccount(final Activity mActivity, final IZTLibBase ztBase, HashMap<String, Object> customAuthParams, final HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener) {
        ZTGiantCommonUtils.ZTLog.d("reAuthConvertAccount", "开始登陆。。。");
        //参数
        HashMap datamap = new HashMap();
        // The adapter is sent only when non-empty.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            datamap.put("adapter", IZTLibBase.getInstance().getAdapter());
        }

        datamap.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");//	渠道id
        datamap.put("game_id", IZTLibBase.getUserInfo().get("game_id"));//	游戏id
        datamap.put("verify_type", "offline_sign,http_token");//	Token验证参数，多个时用逗号隔开
        datamap.put("os_type", "android");//	操作系统
        datamap.put("extra_data", IZTLibBase.getUserInfo().get("extra_data"));
        datamap.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());//其它设备信息
        datamap.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());//设备唯一标识符
        datamap.put("device_memory", ZTDeviceUtil.getTotalMemoryFormat(mActivity));
        datamap.put("storage_memory", ZTDeviceUtil.getAvailableInternalStorageSize());
        datamap.put("sd_storage_memory", ZTDeviceUtil.getAvailableExternalStorageSize());
        datamap.put("os_version", ZTDeviceUtil.getOsVersion());

        // ad_id is added whenever it is not null, even if empty, while promoter_id needs a
        // non-empty value; init runs first so getPromoterId has been prepared.
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        ZTPromoterUtils.getInstance().init();
        String promoter_id = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoter_id)) {
            datamap.put("promoter_id", promoter_id);
        }
        if (ad_id != null) {
            datamap.put("ad_id", ad_id);
        }
        // ad_id 广告过来的ad_id
        // promoter_id 推广的id
        if (customAuthParams != null && customAuthParams.size() > 0) {
            Set<String> keys = customAuthParams.keySet();
            for (String key :
                    keys) {
                if (!TextUtils.isEmpty(customAuthParams.get(key) + "")) {
                    datamap.put(key, customAuthParams.get(key) + "");
                }
            }
        }
        convertAccount(mActivity, ztBase, customAuthParams, controlSuccessMap, listener, datamap);
    }

    /**
     * 内部接口
     */
    private static void convertAccount(final Activity mActivity, final IZTLibBase ztBase, final HashMap<String, Object> customAuthParams, final HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener, HashMap datamap) {
        // The endpoint ends in "?"; datamap goes to HttpManager.requestGet as the parameters.
        String url = IZTLibBase.getUserInfo().get("config.channel.url") + "/service/v2/re-auth?";
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "url: " + url);
        HttpManager.requestGet(url, datamap, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // A missing or non-zero code stops here as a failure.
                    if (!data.has("code") || data.getInt("code") != 0) {
                        if (null != listener) {
                            listener.onFailure(new Throwable(data.optString("error")), data.optString("error"), ztBase);
                        }
                        return;
                    }

                    // The openid and token of the parsed entity become "accid" and "token" in user
                    // info before anything else is stored.
                    final ZTSDK ztsdkEntity = ParseJson.parseJson4(data);
                    IZTLibBase.getUserInfo().set("accid", ztsdkEntity.openid);
                    IZTLibBase.getUserInfo().set("token", ztsdkEntity.token);

                    // 不需要默认的账号。
                    if (!controlSuccessMap.containsKey("account")) {
                        ZTSharedPrefs.putPair(mActivity, "account", ztsdkEntity.account);
                    }


                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    message.put("action", "login");
                    message.put("channel", IZTLibBase.getInstance().getPlatform());
                    message.put("accid", ztsdkEntity.openid);
                    // The message carries this fixed label as its account, not the entity's
                    // account.
                    message.put("account", "默认账号");
                    message.put("token", ztsdkEntity.token);

                    //把entity取出来，且保存在UserInfo中
                    if (data.has("entity")) {
                        JSONObject entity = data.getJSONObject("entity");
                        IZTLibBase.getUserInfo().set("entity", entity.toString());
                        message.put("entity", entity);
                    }

                    //实名信息交给防沉迷
                    if (data.has("realname")) {
                        message.put("realname", data.getJSONObject("realname"));
                    }

                    //取出sign
                    if (data.has("sign")) {
                        String sign = data.getString("sign");
                        IZTLibBase.getUserInfo().set("sign", sign);
                        message.put("sign", sign);
                    }

                    String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                    // gaplaySign is stored and sent only when the switch is exactly "1" and the
                    // response has it; viewName is then set to the entity's account.
                    if (!TextUtils.isEmpty(gaplaySignSwitch) && gaplaySignSwitch.equals("1") && data.has("gaplaySign")) {
                        String gaplaySign = data.optString("gaplaySign");
                        IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                        message.put("gaplaySign", gaplaySign);
                        message.put("viewName", ztsdkEntity.account);
                    }

                    // Has its own try, so a failing model lookup does not stop the remaining
                    // device fields.
                    try {
                        message.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                    } catch (Exception e) {
                    }
                    message.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                    message.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                    message.put("mac", ZTDeviceInfo.getInstance().getAppMac());

                    // Without a "send_message" key, the listener runs first and then the message
                    // goes out as 34. With the key, the message is only attached to the entity and
                    // the listener gets it, but nothing is sent here.
                    if (!controlSuccessMap.containsKey("send_message")) {
                        if (null != listener) {
                            listener.onSuccess(ztsdkEntity, ztBase);
                        }
                        //将结果通知 游戏方
                        ztBase.sendMessage(34, message);
                    } else {
                        ztsdkEntity.message = message;
                        if (null != listener) {
                            listener.onSuccess(ztsdkEntity, ztBase);
                        }
                    }
                    ZTGiantCommonUtils.ZTLog.d("reAuthConvertAccount", "实名认证成功，QUADANIA_REALNAME_AUTH ");
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg, int code) {
                // HTTP or network failures reach the listener with the message text as both the
                // Throwable message and the msg argument.
                Log.d("giant", "onFailed: code = " + code + ", msg = " + msg);
                if (null != listener) {
                    listener.onFailure(new Throwable(msg), msg, ztBase);
                }
                ZTGiantCommonUtils.ZTLog.e("convertAccount", "实名认证失败");
            }
        });
    }

    /**
     * Requests channel config for the game and channel. The listener gets data.realname parsed as
     * an int; a non-numeric value throws NumberFormatException, which is caught and logged. If
     * "data" or "realname" is missing, the listener is never called. Server and network failures
     * are forwarded to the listener.
     */
    public static void getChannelConf(String game_id, String channel, final IZTLibBase ztBase, final ZTConvertSimple listener) {
        RequestParams params = new RequestParams();
        params.put("game_id", game_id);
        params.put("channel", channel);
        ZTHttpService.get()
                .url(IZTLibBase.getUserInfo().get("config.apis.url") + "/sdk-plugins/game/channel-conf")
                .addParams(params)
                .enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean object) {
                        super.onSuccess(object);
                        String response = object.rawResponse;
                        try {
                            JSONObject data = new JSONObject(response);
                            Log.d("giant", "onSuccess: " + response);
                            if (data.has("data")) {
                                JSONObject dataOB = data.getJSONObject("data");
                                if (dataOB != null && dataOB.has("realname")) {
                                    String realname = dataOB.getString("realname");
                                    if (listener != null) {
                                        try {
                                            // This inner catch also swallows anything thrown by
                                            // the listener's own onSuccess.
                                            listener.onSuccess(Integer.parseInt(realname), ztBase);
                                        } catch (Throwable e) {
                                            Log.d("giant", e.getMessage());
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(int error, String msg) {
                        super.onServerFailure(error, msg);
                        listener.onFailure(new Throwable(msg), msg, ztBase);
                    }

                    @Override
                    public void onNetFailure(Throwable exception) {
                        super.onNetFailure(exception);
                        listener.onFailure(exception, exception.getMessage(), ztBase);
                    }
                });
    }


    /**
     * 对外提供读取ztsdk_config.properties文件的方法
     */
    public static Properties getProperties(Context mContext) {
        // If the asset is missing or unreadable, the error is printed and an empty or partly
        // loaded Properties object is returned, never null.
        Properties properties = new Properties();
        // 读取ztsdk_config.properties文件
        InputStream is = null;
        try {
            is = mContext.getAssets().open("ztsdk_config.properties");
            properties.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 对外提供读取自定义名称的.properties文件的方法
     */
    public static Properties getProperties(Context mContext, String name) {
        // Unlike the no-name variant, an empty name returns null instead of a Properties object.
        if (TextUtils.isEmpty(name)) {
            Log.e("giant", "Properties file name is null,please check it.");
            return null;
        }
        Properties properties = new Properties();
        // 读取自定义名称的.properties文件
        InputStream is = null;
        try {
            is = mContext.getAssets().open(name);
            properties.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 获取对应属性的值
     */
    public static String proValue(Context mContext, String key) {
        String value = null;
        try {
            // Always reads the default ztsdk_config.properties asset; a missing key, or an empty
            // key, gives null.
            Properties p = getProperties(mContext);
            if (p == null) {
                Log.e("giant", "Properties is null,please check it.");
                return null;
            }

            if (TextUtils.isEmpty(key)) {
                Log.e("giant", "Properties key is null,please check it.");
                return null;
            }

            // Values loaded from a properties file are Strings, so the cast holds; an absent key
            // yields null.
            value = (String) p.get(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }


    /**
     * 上报 pt.2001 客户端错误事件
     */
    public static void clientErrorBuriedPoint2001(String game_id, String code, String msg) {
        // Packs msg and code into JSON and reports them as event "pt.2001" through onGAEvent; any
        // failure is swallowed, so callers never see an error.
        try {
            JSONObject extraJO = new JSONObject();
            extraJO.put("msg", msg); //异常信息描述
            extraJO.put("code", code); //异常编码
            IZTLibBase.getInstance().onGAEvent(game_id, "pt.2001", extraJO.toString(), 0, true);

        } catch (Throwable throwable) {
        }
    }

}
