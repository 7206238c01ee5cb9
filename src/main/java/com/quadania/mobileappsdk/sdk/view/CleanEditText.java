/*
 * Plain EditText subclass with no added behaviour; the three constructors match the platform ones,
 * so layout inflation can create it with attributes and styles.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 实名认证表单的输入框（布局中使用）。
 */
public class CleanEditText extends EditText {

    public CleanEditText(Context context) {
        super(context);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
