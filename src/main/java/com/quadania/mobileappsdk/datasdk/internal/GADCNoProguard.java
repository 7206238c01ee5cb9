package com.quadania.mobileappsdk.datasdk.internal;

/**
 * 标记接口：实现它的类不参与混淆。
 */
public interface GADCNoProguard {
}
