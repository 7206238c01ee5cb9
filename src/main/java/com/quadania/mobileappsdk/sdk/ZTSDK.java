/*
 * Mutable result holder filled by ParseJson.parseJson4; message stays null unless a caller sets
 * it.
 */
package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * The account the SDK server answers for a converted channel login.
 */
@Keep
public class ZTSDK {
    public String openid;
    public String token;
    public String account;
    /** 登录结果消息（调用方要求自行发送时填入） */
    public ZTMessage message;
}
