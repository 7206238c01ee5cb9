/*
 * Builds a bottom dialog in code with three stacked buttons and reports the choice through
 * BottomDialogCallBack. The two picking buttons dismiss first and then call onClickLeft or
 * onClickRight. The cancel button, the back key and outside touches go through cancel, which the
 * listener set in the constructor turns into the callback's dismiss. dismiss alone does not fire
 * the cancel listener, so one click leads to exactly one callback method.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 网页选择文件时的底部菜单：左项拍照，右项相册，取消时回调 dismiss()。
 */
public class DialogBottomMenu extends Dialog {

    private final BottomDialogCallBack mCallBack;

    public DialogBottomMenu(Context context, BottomDialogCallBack callBack) {
        super(context);
        this.mCallBack = callBack;
        // This must run before any content is set, which happens later in onCreate, because window
        // features cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs for every cancel path, including the back key, so the callback hears a
                // closing without a choice.
                mCallBack.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(item("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, not cancel, so the cancel listener and its dismiss callback do not also
                // run.
                dismiss();
                mCallBack.onClickLeft();
            }
        }));
        root.addView(item("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallBack.onClickRight();
            }
        }));
        root.addView(item("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }));
        setContentView(root);

        // Window settings come after setContentView. Gravity pins the dialog to the bottom, and
        // MATCH_PARENT stretches it across the width while its height follows the buttons.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private Button item(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * dismiss means the user closed the menu without choosing either option.
     */
    public interface BottomDialogCallBack {
        void onClickLeft();

        void onClickRight();

        void dismiss();
    }
}
