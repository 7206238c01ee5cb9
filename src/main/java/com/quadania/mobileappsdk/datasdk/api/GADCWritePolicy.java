package com.quadania.mobileappsdk.datasdk.api;

/**
 * 事件的写出方式。
 */
public class GADCWritePolicy {
    /**
     * 立即经网络发往采集服务器（反射调用方传入的 0 即此值）。
     */
    public static final int GADC_WriteDataPolicyNetwork = 0;
}
