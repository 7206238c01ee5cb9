/*
 * Copies every string key of a Properties object into a map and reads them back by key. A later
 * putAll overwrites matching keys, and an absent key gives null.
 */
package com.quadania.mobileappsdk.datasdk.other;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 数据 SDK 的配置（assets/gadcsdk_config.properties 的内容）。
 */
public class GADCConfigInfo {
    private final Map<String, String> mValues = new HashMap<String, String>();

    public void putAll(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            mValues.put(key, properties.getProperty(key));
        }
    }

    public String get(String key) {
        return mValues.get(key);
    }
}
