package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/**
 * 数据 SDK 的采集结果：键为字段名，值可为 null。
 */
public class GADCHashMap extends HashMap<String, Object> {
}
