/*
 * Called once per fullScreenUseStatus call, on the main thread, through View.post.
 */
package com.quadania.mobileappsdk.notchtools.core;

/**
 * 刘海信息就绪时回调。
 */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
