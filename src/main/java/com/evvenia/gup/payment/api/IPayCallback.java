/*
 * Interface through which a payment result code and its order object are handed back.
 */
package com.evvenia.gup.payment.api;

import com.evvenia.gup.payment.base.BasePayResq;

/**
 * The answer to one payment: a result code (PayPlatformSdk.PAY_SUCCESS when paid) and the order.
 */
public interface IPayCallback {
    void onPayResp(int code, BasePayResq resq);
}
