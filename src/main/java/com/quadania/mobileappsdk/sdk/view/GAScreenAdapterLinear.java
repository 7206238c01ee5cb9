/*
 * LinearLayout subclass with no added behaviour; its constructors match the platform ones so it
 * can be named as a tag in XML layouts.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 隐私弹框中的条款内容层（布局中使用）。
 */
public class GAScreenAdapterLinear extends LinearLayout {

    public GAScreenAdapterLinear(Context context) {
        super(context);
    }

    public GAScreenAdapterLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAScreenAdapterLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
