/*
 * Runs the pay adapter through init, login and three payments, recording every callback as
 * eventId:resultId. With payment method "1", an order that PayPlatformSdk has not marked paid
 * fails, and a marked one succeeds and becomes the SDK's current pay info. With method "0", an
 * extra JSON that lacks keys fails.
 */
package com.quadania.pay.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTLibPaySdkTest {

    @Test
    public void ordersAnswerUnpaidUnlessMarkedPaid() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZTSharedPrefs.putPair(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, true);   // agreed on an earlier run
        final List<String> messages = new ArrayList<>();
        // the adapter as IZTLibBase.newInstance makes it when the SDK config names it
        ZTLibPaySdk lib = new ZTLibPaySdk() {
            {
                // mActivity is set in an instance initialiser because the adapter is built
                // directly here instead of through IZTLibBase.newInstance.
                mActivity = activity;
            }
        };
        IZTLibBase.getUserInfo().set("config.payment.method", "1");
        lib.initQuadaNia("1", "bob", true, (eventId, resultId, json) -> messages.add(eventId + ":" + resultId));
        lib.loginQuadaNia("s1", "server", false);

        ZTPayInfo order = new ZTPayInfo();
        order.setOrderId("order-1");
        lib.payQuadaNia(order);
        PayPlatformSdk.getInstance().setPaid("order-2");
        order.setOrderId("order-2");
        lib.payQuadaNia(order);
        assertEquals("order-2", IZTLibBase.getPayInfo().getOrderId());

        // the default method takes the order from the game's extra JSON, which must hold every key
        IZTLibBase.getUserInfo().set("config.payment.method", "0");
        order.setJsonExtra(new JSONObject().put("appid", "a"));
        lib.payQuadaNia(order);
        // Expected sequence: init 8:0, login 1:0, then order-1 unpaid 3:-1, order-2 paid 3:0, and
        // the incomplete JSON 3:-1.
        assertEquals("[8:0, 1:0, 3:-1, 3:0, 3:-1]", messages.toString());
    }
}
