/*
 * RelativeLayout subclass with no added behaviour; its constructors match the platform ones so it
 * can be named as a tag in XML layouts.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 隐私弹框中的条款文章面板（布局中使用）。
 */
public class GAScreenAdapterLayout extends RelativeLayout {

    public GAScreenAdapterLayout(Context context) {
        super(context);
    }

    public GAScreenAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAScreenAdapterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
