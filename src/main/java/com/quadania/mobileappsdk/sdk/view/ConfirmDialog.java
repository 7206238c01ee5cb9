/*
 * Builds its whole layout in code in onCreate: a white vertical panel holding the message text and
 * an OK button. Back and outside touches do not dismiss it, so the button is the only way out. The
 * callback set through setDialogCallback runs after the dialog is dismissed.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 只有一个确认按钮的提示框：点击确认时关闭并回调。
 */
public class ConfirmDialog extends Dialog {

    private final String mMessage;
    private ConfirmDialogCallback mCallback;

    public ConfirmDialog(Context context, String message) {
        super(context);
        mMessage = message;
        // Must run before any content is set, which the constructor guarantees since onCreate sets
        // the content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 20 dp converted to pixels for the current density; the bottom padding uses half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView message = new TextView(getContext());
        message.setText(mMessage);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback is optional; without one the button only closes the dialog.
                if (mCallback != null) {
                    mCallback.onClick(v);
                }
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    /**
     * May be called before or after show, since the click handler reads the field only at click
     * time.
     */
    public void setDialogCallback(ConfirmDialogCallback callback) {
        this.mCallback = callback;
    }

    public interface ConfirmDialogCallback {
        void onClick(View v);
    }
}
