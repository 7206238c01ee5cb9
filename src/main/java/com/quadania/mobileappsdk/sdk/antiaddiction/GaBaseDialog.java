/*
 * A base dialog whose two helpers, once a layout is set, find a container by resource name and
 * give it an SDK background drawable. Each helper does nothing when the view or the drawable is
 * missing or a lookup throws.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.quadania.mobileappsdk.common.ResourceUtil;

public class GaBaseDialog extends Dialog {
    public GaBaseDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Call after setContentView; before that, findViewById returns null and nothing changes.
     */
    public void initBottomBg() {
        try {
            View indexLayout = findViewById(ResourceUtil.getId(getContext(), "evvenia_base_id_antiaddiction_root_lin"));
            if (indexLayout != null) {
                int imgid = ResourceUtil.getDrawableId(getContext(), "evvenia_base_main_ui_bg2");
                if (imgid != 0) {
                    indexLayout.setBackgroundResource(imgid);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Same steps as initBottomBg, using the small-background container and drawable.
     */
    public void initBottomSmallBg() {
        try {
            View indexLayout = findViewById(ResourceUtil.getId(getContext(), "evvenia_base_id_main_lay_small_bg"));
            if (indexLayout != null) {
                int imgid = ResourceUtil.getDrawableId(getContext(), "evvenia_base_main_ui_bg");
                if (imgid != 0) {
                    indexLayout.setBackgroundResource(imgid);
                }
            }
        } catch (Throwable throwable) {
        }
    }
}
