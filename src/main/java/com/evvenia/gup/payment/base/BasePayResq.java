/*
 * Immutable holder for one order id, set in the constructor and only read afterward.
 */
package com.evvenia.gup.payment.base;

/**
 * The order a payment answer is about.
 */
public class BasePayResq {
    private final String order3rd;

    public BasePayResq(String order3rd) {
        this.order3rd = order3rd;
    }

    public String getOrder3rd() {
        return order3rd;
    }
}
