/*
 * Hands out one shared XLog, created lazily by a nested holder class on first use.
 */
package com.quadania.mobileappsdk.log;

import androidx.annotation.Keep;

@Keep
public class GiantSDKLog {

    private static class Instance {
        static XLog instance = new XLog();
    }
    public static XLog getInstance() {
        return Instance.instance;
    }
}
