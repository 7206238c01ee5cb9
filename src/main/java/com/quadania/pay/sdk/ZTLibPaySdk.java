/*
 * Adapts init, login and payment calls onto PayPlatformSdk, choosing behaviour from the
 * config.payment.method user-info value. initQuadaNia starts the payment platform in a mode
 * derived from that value. Init and login then report success through sendMessage unconditionally.
 * For methods 2 and 3, payQuadaNia stores the pay info and pays at once; other methods defer to
 * the base class. postPayQuadaNia builds a request from the pay info stored in IZTLibBase. Both
 * payment paths translate the platform's result code into an errcode sent as message 3.
 */
package com.quadania.pay.sdk;

import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibPaySdk extends IZTLibBase {
    @Override
    public String getAdapter() {
        return "quadania3";
    }

    @Override
    public String getChannelSDKVersion() {
        return "2.3.0_2020031610";
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandscape, listener);

        GiantSDKLog.getInstance().i("GiantSdkPay", "ZTLibPaySdk:initQuadaNia-gameId="
                + gameId + ",appName=" + appName + "isLandScape=" + isLandscape);

        try {
            // Methods 1, 2, 3, 4 and 6 pass their own number to initSDK. Anything else, including
            // 5 or a missing key, uses 0, and an exception while reading user info also falls back
            // to 0.
            if ("1".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 1);
            } else if ("2".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 2);
            } else if ("3".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 3);
            } else if ("4".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 4);
            } else if ("6".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                PayPlatformSdk.getInstance().initSDK(mActivity, 6);
            } else {
                PayPlatformSdk.getInstance().initSDK(mActivity, 0);
            }
        } catch (Exception e) {
            PayPlatformSdk.getInstance().initSDK(mActivity, 0);
        }

        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // Reported as message 8 with errcode 0 whichever mode was chosen.
        sendMessage(8, msg);
    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);

        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // Login is reported as message 1 with errcode 0 straight after the base call.
        sendMessage(1, msg);
    }

    @Override
    public int getPlatform() {
        try {
            // Ids above 1,000,000,000 return 1 before parseInt runs, so parseInt never sees a
            // value past int range. For example, 1500000000 gives 1 and 12345 gives 12345. A
            // missing, non-numeric or below-int-range id throws and also gives 1.
            BigInteger channelId = new BigInteger(IZTLibBase.getUserInfo().get("config.channel_id"));
            if (channelId.compareTo(BigInteger.valueOf(1000000000L)) == 1) {
                // 大于10亿时返回1
                return 1;
            }
            return Integer.parseInt(IZTLibBase.getUserInfo().get("config.channel_id"));
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public boolean isLogined() {
        return true;
    }

    @Override
    public boolean payQuadaNia(ZTPayInfo payinfo) {
        boolean pay =  "5".equals(IZTLibBase.getUserInfo().get("config.payment.method"));
        // Methods 2 and 3 store the pay info so later code can read it, then submit a fresh
        // GiantPayReq with no fields set here. The method returns true before any result arrives.
        if ("2".equals(IZTLibBase.getUserInfo().get("config.payment.method"))
                || "3".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
            IZTLibBase.setPayInfo(payinfo);
            covertPayParams(payinfo);
            GiantPayReq payReq = new GiantPayReq();
            PayPlatformSdk.getInstance().pay(payReq, new IPayCallback() {
                @Override
                public void onPayResp(int i, BasePayResq payResq) {
                    ZTMessage msg;
                    // Codes 10, 60, 70, 80 and 50 become errcode 0, 1, 2, 3 and 4; any other code
                    // becomes -1.
                    if (10 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 0;
                    } else if (60 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 1;
                    } else if (70 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 2;
                    } else if (80 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 3;
                    } else if (50 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 4;
                    } else {
                        msg = new ZTMessage();
                        msg.errcode = -1;
                    }
                    sendMessage(3, msg);
                }
            });
            return true;
        }
        // All other methods, including 1, 4, 5 and 6, go to the base implementation.
        return super.payQuadaNia(payinfo);
    }

    @Override
    protected void postPayQuadaNia() {
        // A null stored pay info makes the first field access throw, which the catch reports as
        // errcode -1.
        ZTPayInfo payinfo = IZTLibBase.getPayInfo();
        try {
            GiantPayReq payReq;
            if ("1".equals(IZTLibBase.getUserInfo().get("config.payment.method"))
                    || "4".equals(IZTLibBase.getUserInfo().get("config.payment.method"))
                    || "5".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                payReq = new GiantPayReq();
                payReq.setProductId(payinfo.getProductId());
                payReq.setProductName(payinfo.getProductName());
                payReq.setAppid(payinfo.getGameId());
                payReq.setOrder3rd(payinfo.getOrderId());
            } else if ("6".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                JSONObject jsonData = payinfo.getJsonExtra();
                payReq = new GiantPayReq();
                payReq.setProductId(payinfo.getProductId());
                payReq.setProductName(payinfo.getProductName());
                payReq.setAppid(payinfo.getGameId());
                payReq.setOrder3rd(payinfo.getOrderId());
                payReq.setNotify(jsonData.optString("url"));
            } else {
                // The remaining methods, including 2, 3 and unknown values, need the full
                // parameter set in the extra JSON. A missing appid, pid, timestamp, notify, uid,
                // fee, order3rd, viewtype, v or sign key throws JSONException, which ends in
                // errcode -1.
                JSONObject payParam = payinfo.getJsonExtra();
                String appid = payParam.getString("appid");
                String pid = payParam.getString("pid");
                String timestamp = payParam.getString("timestamp");
                String aid = payParam.getString("notify");
                String uid = payParam.getString("uid");
                String fee = payParam.getString("fee");
                String subject = payParam.getString("order3rd");
                String body = payParam.getInt("viewtype") + "";
                String signType = payParam.getString("v");
                String v = payParam.getString("sign");
                payReq = new GiantPayReq(appid, pid, timestamp, null, aid, uid, fee, subject, body, signType, v);
                // subject and paypeople are optional and are set only when their key is present.
                if (payParam.has("subject")) {
                    payReq.setSubject(payParam.getString("subject"));
                }
                if (payParam.has("paypeople")) {
                    payReq.setPaypeople(payParam.getString("paypeople"));
                }
            }

            PayPlatformSdk.getInstance().pay(payReq, new IPayCallback() {
                @Override
                public void onPayResp(int i, BasePayResq payResq) {
                    // The stored pay info takes the order id returned by the platform before the
                    // result is reported, so later getPayInfo readers see it.
                    IZTLibBase.getPayInfo().setOrderId(payResq.getOrder3rd());
                    ZTMessage msg;
                    if (10 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 0;
                    } else if (60 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 1;
                    } else if (70 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 2;
                    } else if (80 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 3;
                    } else if (50 == i) {
                        msg = new ZTMessage();
                        msg.errcode = 4;
                    } else {
                        msg = new ZTMessage();
                        msg.errcode = -1;
                    }
                    sendMessage(3, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or submitting the request is reported like an unknown
            // platform code: message 3, errcode -1.
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }
    }

    public static void getPaidList(Map<String, String> getMap) {
        // Passes the map straight to the platform; nothing is returned.
        PayPlatformSdk.getInstance().getPaidList(getMap);
    }

}
