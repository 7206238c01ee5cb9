/*
 * Immutable value passed to OnNotchCallBack; all four values are fixed at construction, and a
 * screen without a notch carries zero notch height and margin.
 */
package com.quadania.mobileappsdk.notchtools.core;

/**
 * 刘海屏信息（像素）：是否有刘海、刘海高度、内容应留出的顶部边距、状态栏高度。
 */
public class NotchProperty {

    private final boolean notch;
    private final int notchHeight;
    /**
     * Taken from the cutout's safe inset top, so it can differ from notchHeight.
     */
    private final int marginTop;
    private final int statusBarHeight;

    public NotchProperty(boolean notch, int notchHeight, int marginTop, int statusBarHeight) {
        this.notch = notch;
        this.notchHeight = notchHeight;
        this.marginTop = marginTop;
        this.statusBarHeight = statusBarHeight;
    }

    public boolean isNotch() {
        return notch;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
