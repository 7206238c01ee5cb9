/*
 * Shows the privacy dialog over a fresh activity and checks the page its WebView loads. It then
 * clicks agree and checks three results: the dialog closes, PrivacyCallBack.agree runs, and the
 * game listener receives event 81 with type "agree". The listener keeps only event 81, so other
 * events cannot land in sent.
 */
package com.galbevel.channel.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAPrivacyDialogTest {

    @Test
    public void agreeClosesAndTellsTheGame() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(host);
        final List<JSONObject> sent = new ArrayList<>();
        IZTLibBase.getInstance().initQuadaNia("1001", "Game", true, (id, code, json) -> {
            if (id == 81) {
                sent.add(json);
            }
        });
        final List<String> answers = new ArrayList<>();
        GAPrivacyDialog dialog = new GAPrivacyDialog(host, true, new GAPrivacyDialog.PrivacyCallBack() {
            @Override
            public void agree() {
                answers.add("agree");
            }

            @Override
            public void disagree() {
                answers.add("disagree");
            }
        });
        dialog.show();
        // The dialog adds its WebView as the first child of this container, which is found by
        // resource name.
        LinearLayout content = dialog.findViewById(ResourceUtil.getId(host, "evvenia_channel_id_lin_webview_content"));
        WebView page = (WebView) content.getChildAt(0);
        // The loaded URL is the configured privacy page followed by the query "?channel_id=28".
        assertEquals(IZTLibBase.getUserInfo().get("config.privacy.page.url") + "?channel_id=28",
                shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(ResourceUtil.getId(host, "evvenia_channel_privacy_agree")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("agree", answers.get(0));
        // Agreeing must also send event 81 to the game listener, with "agree" as its type.
        assertEquals("agree", sent.get(0).getString("type"));
    }
}
