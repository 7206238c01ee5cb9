/*
 * Reports payment errors as event "pt.8001" through a data SDK API looked up by class name at run
 * time. The deprecated clientErrorBuriedPoint simply forwards to doPayBuriedPoint. Every error is
 * caught and printed.
 */
package com.galbevel.channel.base.util;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;

public class GUPChannelBuriedPoint {
    @Deprecated
    public static void clientErrorBuriedPoint(String pay_code, String pay_msg) {
        try {
            doPayBuriedPoint(pay_code, pay_msg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 上报 pt.8001 支付埋点事件
     */
    public static void doPayBuriedPoint(String pay_code, String pay_msg) {
        try {
            JSONObject object = new JSONObject();
            // Besides msg and code, each event carries these fixed values: platform 1, position
            // 25, type "3".
            object.put("platform", 1);
            object.put("position", 25);
            object.put("type", "3");
            object.put("msg", pay_msg); //异常信息描述
            object.put("code", pay_code); //异常编码
            // The API is found by its class name through ReflectUtils; instance receives the
            // current activity, then event sends the JSON with 0 and false. Any throwable from the
            // lookup or the calls is printed and not passed on.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getActivity())
                    .method("event", "pt.8001", object.toString(), 0, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
