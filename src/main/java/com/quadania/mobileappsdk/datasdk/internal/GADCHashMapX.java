package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/**
 * 泛型 Map，允许 null 值（如网卡没有硬件地址时）。
 */
public class GADCHashMapX<K, V> extends HashMap<K, V> {
}
