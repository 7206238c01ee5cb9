package com.evvenia.gup.payment.api;

import android.app.Activity;

import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the payment platform's SDK (a billing service). Whether an order is paid is the
 * billing server's word; that server is not here, so every order answers unpaid unless a test's
 * own call marks it paid (setPaid).
 */
public class PayPlatformSdk {
    /** The answer code of a paid order. */
    public static final int PAY_SUCCESS = 10;
    /** The answer code of an order that was not paid. */
    public static final int PAY_UNPAID = -1;

    private static PayPlatformSdk instance;

    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized PayPlatformSdk getInstance() {
        if (instance == null) {
            instance = new PayPlatformSdk();
        }
        return instance;
    }

    public void initSDK(Activity activity, int payMethod) {
    }

    public void pay(GiantPayReq req, IPayCallback callback) {
        String order = req.getOrder3rd();
        callback.onPayResp(order != null && paidOrders.contains(order) ? PAY_SUCCESS : PAY_UNPAID, new BasePayResq(order));
    }

    /** The orders of this run that are paid. */
    public List<String> getPaidList(Map<String, String> params) {
        return new ArrayList<>(paidOrders);
    }

    /** Marks an order paid: for a test's own call only. */
    public void setPaid(String order3rd) {
        paidOrders.add(order3rd);
    }
}
