/*
 * Connects the IZTLibBase lifecycle to the Xiaomi game center SDK through MiCommplatform.
 * Initialisation runs a DRM check by reflection, calls onUserAgreed and reports message 8. Login
 * goes through miLogin and on success hands uid and session to mGameListener.convertAccount on the
 * UI thread. Role reports store character fields in getUserInfo, and postPayQuadaNia later copies
 * them into the order's extra Bundle, so those reports must come before a payment for the order to
 * carry them. Login results go out as message 1 and payment results as message 3, each as a
 * ZTMessage whose errcode carries the outcome.
 */
package com.galbevel.channel.xiaomi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;


public class ZTLibXiaomi extends IZTLibBase {

    @Override
    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
        super.initEVVENIAChannelBack(gameId, appName, isLandscape);
        // Any Throwable from the reflective DRM check is only logged, so it never blocks init.
        try {
            ReflectUtils.reflect("com.galbevel.channel.xiaomi.drm.XMDRM").newInstance()
                    .method("check", IZTLibBase.getInstance().getActivity());
        } catch (Throwable tr) {
            Log.e("ZTLibXiaomi", "XMDRM throwable" + tr.getMessage());
        }
        // A failing init is retried once; if the retry also throws, the exception leaves this
        // method.
        try {
            init(gameId);
        } catch (Exception ex) {
            Log.i("ZTLibXiaomi", "initQuadaNia Exception：" + ex.getMessage());
            init(gameId);
        }
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandscape, listener);

    }

    private String game_id;

    /**
     * Message 8 with errcode 0 is sent as soon as onUserAgreed returns; no SDK callback is
     * awaited.
     */
    private void init(String gameId) {
        game_id = gameId;
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(8, msg);
    }

    // 游戏调用登录接口
    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        // After the base call, login starts through showPrivacyNotGameCall, which leads straight
        // to miLogin.
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        showPrivacyNotGameCall();
    }

    /**
     * The result arrives later in finishLoginProcess. A Throwable while starting miLogin is only
     * logged, and no message 1 is sent in that case.
     */
    private void login() {
        try {
            MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {

                @Override
                public void finishLoginProcess(int code, MiAccountInfo info) {
                    switch (code) {
                        case 0:
                            // convertAccount is posted to the UI thread with runOnUiThread; uid
                            // and session are read here, so the Runnable needs only these two
                            // values.
                            String uid = String.valueOf(info.getUid());
                            String session = info.getSessionId();
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    convertAccount(uid, session);
                                }
                            });
                            break;

                        // Each failure branch sends message 1 with errcode -1, the raw SDK code
                        // under msgcode and a short text under msg; a code of -12, for example,
                        // gives msgcode -12 and msg login cancel.
                        case -102:
                            ZTMessage loginfail = new ZTMessage();
                            loginfail.errcode = -1;
                            loginfail.put("msgcode", code);
                            loginfail.put("msg", "");
                            sendMessage(1, loginfail);
                            // 登录失败
                            break;
                        case -12:
                            ZTMessage loginca = new ZTMessage();
                            loginca.errcode = -1;
                            loginca.put("msgcode", code);
                            loginca.put("msg", "login cancel");
                            sendMessage(1, loginca);
                            // 取消登录
                            break;

                        case -18006:
                            ZTMessage loginin = new ZTMessage();
                            loginin.errcode = -1;
                            loginin.put("msgcode", code);
                            loginin.put("msg", "logining");
                            sendMessage(1, loginin);
                            // 登录操作正在进行中
                            break;
                        // Any code not listed above, e.g. -1, lands here with msg unknow.
                        default:
                            ZTMessage loginother = new ZTMessage();
                            loginother.errcode = -1;
                            loginother.put("msgcode", code);
                            loginother.put("msg", "unknow");
                            sendMessage(1, loginother);
                            // 登录失败
                            break;
                    }
                }
            });
        } catch (Throwable tr) {
            android.util.Log.d("ZTLibXiaomi", "login: " + tr.getMessage());
        }

    }

    // 支付发起界面时调用
    @Override
    protected void postPayQuadaNia() {
        // The order id, the extra passthrough and the amount divided by 100 are set on every
        // order; the product code and a count of 1 depend on pay_type below.
        ZTPayInfo payInfo = getPayInfo();
        MiBuyInfo order = new MiBuyInfo();
        order.setCpOrderId(payInfo.getOrderId());// 自有订单号必须项
        order.setCpUserInfo(payInfo.getExtra());// 透传字段必须项
        order.setAmount(payInfo.getAmount() / 100);// 自有数值币单位必须项
        String pay_type = "";
        // Any Throwable while reading the extra is swallowed and pay_type stays empty, so the
        // order goes out without a product code.
        try {
            JSONObject extra = payInfo.getJsonExtra();
            Log.i("ZTLibXiaomi", "postPayQuadaNia,extra:" + extra.toString());
            if (extra != null && extra.has("pay_type")) {
                pay_type = extra.optString("pay_type");
            }
        }catch (Throwable t){
        }
        Log.d(TAG, "postPayQuadaNia: pay_type |  "+pay_type);
        // pay_type 1 adds the product id and a count of 1, 2 only adds a log line below, and any
        // other value sends the order without either.
        if (TextUtils.equals(pay_type,"1")){
            //游戏内支付,填写对应feecode
            order.setProductCode(payInfo.getProductId());// feecode必须项
            order.setCount(1);
        }
        Bundle extraInfo = new Bundle();
        // These four fields hold whatever the role-report methods last stored; if none ran, the
        // Bundle gets whatever getUserInfo returns for these keys.
        extraInfo.putString("charid", getUserInfo().get("charid"));
        extraInfo.putString("charname", getUserInfo().get("charname"));
        extraInfo.putString("zoneName", getUserInfo().get("zoneName"));
        extraInfo.putString("charlevel", getUserInfo().get("charlevel"));
        order.setExtraInfo(extraInfo);// 透传参数
        try {
            if (TextUtils.equals(pay_type,"2")){
                Log.d(TAG, "postPayQuadaNia: subscribe");
            }
            // The result arrives in finishPayProcess and is reported as message 3; an exception
            // while starting the call also sends message 3, with errcode -1.
            MiCommplatform.getInstance().miUniPay(mActivity, order, new OnPayProcessListener() {

                @Override
                public void finishPayProcess(int code) {
                    ZTMessage payMessage = new ZTMessage();
                    ZTGiantCommonUtils.ZTLog.d("支付finishPayProcess ： "+code);
                    // Only 0 maps to errcode 0 and only -18006 maps to errcode 1; -18003, -18004
                    // and every unlisted code map to -1.
                    switch (code) {
                        case 0:
                            // 购买成功
                            payMessage.errcode = 0;

                            break;

                        case -18003:
                            payMessage.errcode = -1;
                            break;

                        case -18004:
                            payMessage.errcode = -1;
                            break;

                        case -18006:
                            payMessage.errcode = 1;
                            break;

                        default:
                            // 支付失败
                            payMessage.errcode = -1;
                            break;

                    }
                    sendMessage(3, payMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ZTMessage errorpay = new ZTMessage();
            errorpay.errcode = -1;
            sendMessage(3, errorpay);

        }
    }

    // 账号转换
    private void convertAccount(String uid, String sessionId) {
        // The Xiaomi uid goes in as openid and the session id as token, and platformMap flags the
        // account interface. The onSuccess passed here has an empty body, so this class does
        // nothing more after conversion.
        HashMap<String, Boolean> platformMap = new HashMap<String, Boolean>();
        platformMap.put("account", true);// 账户接口
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", uid);
        map.put("token", sessionId);
        mGameListener.convertAccount(mActivity, this, map, platformMap, new ZTConvertSimple() {
            @Override
            public void onSuccess(ZTSDK ztSDK, IZTLibBase lib) {

            }
        });

    }

    // 游戏调用角色登录上报接口
    @Override
    public void loginOkQuadaNia(String charid, String charname, String charlevel,
                              String zoneId, String zoneName) {
        // Delegates with null params to the six-argument overload.
        loginOkQuadaNia(charid, charname, charlevel, zoneId, zoneName, null);
    }

    @Override
    public void loginOkQuadaNia(String charid, String charname, String charlevel,
                              String zoneId, String zoneName, Map<String, Object> params) {

        // A failure while storing the five fields is swallowed, so submitData still runs.
        try {
            getUserInfo().set("charid", charid);
            getUserInfo().set("charname", charname);
            getUserInfo().set("charlevel", charlevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {
        }
        submitData();
    }


    // 游戏调用角色创建上报接口
    @Override
    public void createRoleQuadaNia(String charid, String charname, String charlevel,
                                 String zoneId, String zoneName) {
        // Delegates with null params; the overload below stores the same five fields that
        // loginOkQuadaNia stores.
        createRoleQuadaNia(charid, charname, charlevel, zoneId, zoneName, null);

    }

    @Override
    public void createRoleQuadaNia(String charid, String charname, String charlevel,
                                 String zoneId, String zoneName, Map<String, Object> params) {

        try {
            getUserInfo().set("charid", charid);
            getUserInfo().set("charname", charname);
            getUserInfo().set("charlevel", charlevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {

        }
        submitData();
    }

    // 游戏调用角色升级上报接口
    @Override
    public void roleLevelUpQuadaNia(String charid, String charname, String zoneId,
                                  String zoneName, int charlevel) {
        // The int level is turned into text, e.g. 12 becomes "12", before taking the shared
        // six-argument path.
        roleLevelUpQuadaNia(charid, charname, zoneId, zoneName, String.valueOf(charlevel), null);

    }


    @Override
    public void roleLevelUpQuadaNia(String charid, String charname, String zoneId,
                                  String zoneName, String charlevel, Map<String, Object> params) {

        try {
            getUserInfo().set("charid", charid);
            getUserInfo().set("charname", charname);
            // The new charlevel replaces the stored one, so a later payment's extra Bundle carries
            // the raised level.
            getUserInfo().set("charlevel", charlevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {

        }
        submitData();
    }

    @Override
    public String getAdapter() {
        return "xiaomi";
    }

    public void submitData() {

    }

    /**
     * Returning true means the platform shows its own exit dialog through quitQuadaNia.
     */
    @Override
    public boolean isHasQuitDialog() {
        return true;
    }

    @Override
    public void quitQuadaNia() {
        try {
            // Only exit code 10001 ends the app by killing the current process; any other code is
            // just logged and the game keeps running. Exceptions from miAppExit are swallowed.
            MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {

                @Override
                public void onExit(int code) {
                    Log.e("errorCode===", code + "");
                    if (code == 10001) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        // 退出游戏
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private void showPrivacyNotGameCall() {
		// loginQuadaNia reaches miLogin only through this call, and nothing else runs before it.
		login();
	}

    @Override
    public int getPlatform() {
        return 28;
    }

    @Override
    public void destroyQuadaNia() {
        // super runs first; then onDestroy is called on the DRM helper through ReflectUtils, and
        // any Throwable there is logged and ignored.
        super.destroyQuadaNia();
        try {
            ReflectUtils.reflect("com.galbevel.channel.xiaomi.drm.XMDRM").newInstance().method("onDestroy");
        } catch (Throwable tr) {
            Log.e("HWFRMCheck", "XMDRM onDestroy throwable" + tr.getMessage());
        }
    }

    private void subscribe() {
    }
}
