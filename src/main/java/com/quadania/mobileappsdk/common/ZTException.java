/*
 * Holds fixed user-facing failure texts as public constants named after the exception kinds they
 * describe. It also has one static builder that joins a server message with its numeric code.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

/**
 * Messages shown to the user for request failures.
 */
@Keep
public final class ZTException {

    /**
     * The private constructor means no instance is ever made; only the static members are used.
     */
    private ZTException() {
    }

    public static final String SocketTimeoutException = "网络连接超时，请稍后重试";
    public static final String ConnectException = "网络连接失败，请检查网络";
    public static final String SocketException = "网络连接异常，请稍后重试";
    public static final String UnknownHostException = "无法连接服务器，请检查网络";
    public static final String IOException = "网络读写异常，请稍后重试";
    public static final String NullPointerException = "数据异常（空数据）";
    public static final String ClassCastException = "数据异常（类型错误）";
    public static final String IllegalArgumentException = "数据异常（参数错误）";
    public static final String SecurityException = "没有相应的权限";
    public static final String UnsupportedOperationException = "不支持的操作";
    public static final String RuntimeException = "未知错误，请稍后重试";

    /**
     * The server's message with its code, e.g. "参数错误(1002)"; an empty message gives "服务器错误(1002)".
     */
    public static String ServerFail(String msg, int code) {
        return (msg == null || msg.isEmpty() ? "服务器错误" : msg) + "(" + code + ")";
    }
}
