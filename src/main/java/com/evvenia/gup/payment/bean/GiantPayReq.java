/*
 * Plain data holder for a payment request: one constructor fills the core order fields, setters
 * fill the rest, and only order3rd can be read back.
 */
package com.evvenia.gup.payment.bean;

/**
 * One payment order as the billing server takes it.
 */
public class GiantPayReq {
    private String appid;
    private String pid;
    private String timestamp;
    private String subject;
    private String notify;
    private String uid;
    private String fee;
    /**
     * The one field with a getter, so it is the only value another class can read back from a
     * request.
     */
    private String order3rd;
    private String viewtype;
    private String v;
    /**
     * Stored as given; nothing here computes or checks it.
     */
    private String sign;
    private String productId;
    private String productName;
    private String paypeople;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public GiantPayReq() {
    }

    /**
     * Sets eleven fields; productId, productName and paypeople stay null until their setters run.
     */
    public GiantPayReq(String appid, String pid, String timestamp, String subject, String notify, String uid,
                       String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.subject = subject;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.v = v;
        this.sign = sign;
    }

    public String getOrder3rd() {
        return order3rd;
    }

    public void setOrder3rd(String order3rd) {
        this.order3rd = order3rd;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }
}
