/*
 * Each collector object owns one dataMap, created with it. The context is whatever the subclass
 * passes up, and what build puts in the map is defined only by subclasses.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集器基类：每个采集器把自己的字段写进 dataMap 并由 build 返回。
 */
public abstract class GADCIData {
    protected Context context;
    protected GADCHashMap dataMap = new GADCHashMap();

    public GADCIData(Context context) {
        this.context = context;
    }

    public abstract GADCHashMap build();
}
