package com.quadania.mobileappsdk.http;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * Http请求参数
 *
 */
@Keep
public class RequestParams extends HashMap {

    /**
     * 添加字符串参数
     *
     * @param key   Key
     * @param value Value
     */
    public void put(String key, String value) {
        // A null key or value is dropped silently, and any existing entry for that key stays
        // unchanged.
        if ((key != null) && (value != null)) {
            super.put(key, value);
        }
    }
}
