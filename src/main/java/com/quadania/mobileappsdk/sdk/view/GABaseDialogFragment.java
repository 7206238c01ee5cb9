/*
 * Keeps the host Activity in mActivity on attach, for subclasses and for initBottomSmallBg, which
 * resolves resource ids by name through it.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * SDK 弹框（实名、防沉迷、隐私）的基类：不带标题，点外部或返回键不关闭。
 */
public class GABaseDialogFragment extends DialogFragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreate runs, so subclasses can use mActivity from then on; nothing here
        // clears it on detach.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    /**
     * Equivalent to show(manager, tag); it adds nothing by itself.
     */
    public void onFragmentShow(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * 与 GaBaseDialog.initBottomSmallBg 相同：view 中有背景层且背景图存在时替换背景。
     */
    public void initBottomSmallBg(View view) {
        try {
            View indexLayout = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_main_lay_small_bg"));
            if (indexLayout != null) {
                int imgid = ResourceUtil.getDrawableId(mActivity, "evvenia_base_main_ui_bg");
                // A zero id means the drawable is absent, so the layer keeps its own background;
                // any exception in the lookup is swallowed.
                if (imgid != 0) {
                    indexLayout.setBackgroundResource(imgid);
                }
            }
        } catch (Throwable throwable) {
        }
    }
}
