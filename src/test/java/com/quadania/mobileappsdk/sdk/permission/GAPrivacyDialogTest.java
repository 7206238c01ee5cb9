/*
 * Tests GAPrivacyDialog, which loginQuadaNia shows until the user has agreed. The dialog holds the
 * channel's login result until the user answers. Each test stores agreement as false and sets
 * KEY_PERMISSION to codes 201 and 203. KEY_PRIVACY chooses the layout with or without a check box.
 * The initQuadaNia callback records "id:code" strings, so a login passed on to the game shows as
 * "1:0" and a refused one as "1:-1". openPolicy taps the policy link in a text and checks the
 * embedded web view.
 */
package com.quadania.mobileappsdk.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAPrivacyDialogTest {

    private final List<String> messages = new ArrayList<>();
    private Activity activity;
    private IZTLibBase lib;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib = GAAntiAddictionApiTest.Lib.install(activity);
        lib.initQuadaNia("1001", "bob", true, (id, code, json) -> messages.add(id + ":" + code));
        // With agreement stored as false, every login in these tests raises the dialog.
        ZTSharedPrefs.putPair(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, false);
        IZTLibBase.getUserInfo().set(GAPrivacyDialog.KEY_PERMISSION, "201|203");
    }

    @After
    public void tearDown() {
        // Clears the language that one test sets, so later tests see the default.
        ZTSharedPrefs.putPair(activity, "evvenia_base_Language", "");
    }

    private GAPrivacyDialog login() {
        // The fragment is added through a posted transaction, so the looper is idled before the
        // lookup. The method returns null when no dialog is shown.
        lib.loginQuadaNia("1", "zone", true);
        shadowOf(Looper.getMainLooper()).idle();
        return (GAPrivacyDialog) activity.getFragmentManager().findFragmentByTag("PrivacyDialog");
    }

    private View view(GAPrivacyDialog dialog, String id) {
        return dialog.getView().findViewById(ResourceUtil.getId(activity, id));
    }

    private static ZTMessage loginResult() {
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        return message;
    }

    private void openPolicy(GAPrivacyDialog dialog, String textId, String expectedUrl) {
        String policy = activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_privacy_policy"));
        Spanned text = (Spanned) ((TextView) view(dialog, textId)).getText();
        // The span is searched just inside the policy name (at + 1 to at + 2) so the link on that
        // word is hit. The last span is used when several overlap there.
        int at = text.toString().indexOf(policy);
        ClickableSpan[] spans = text.getSpans(at + 1, at + 2, ClickableSpan.class);
        spans[spans.length - 1].onClick(view(dialog, textId));
        View web = view(dialog, "evvenia_base_id_lin_privacy_web");
        assertEquals(View.VISIBLE, web.getVisibility());
        WebView webView = (WebView) ((ViewGroup) view(dialog, "evvenia_base_id_lin_webview_content")).getChildAt(0);
        // The page is loaded with "?channel_id=0" appended to the resource url.
        assertEquals(expectedUrl, shadowOf(webView).getLastLoadedUrl());
        GaPrivacyH5ActivityTest.assertCertificateErrorCancels(webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        assertEquals(expectedUrl, shadowOf(webView).getLastLoadedUrl());   // other sites open in the browser
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The close button hides the web panel again.
        view(dialog, "evvenia_base_privacy_btn").performClick();
        assertEquals(View.GONE, web.getVisibility());
    }

    private String privacyUrl() {
        return activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_privacy_rule_url"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")   // a 1080x1920 screen
    public void consentHoldsTheLoginUntilAgreed() {
        IZTLibBase.getUserInfo().set(GAPrivacyDialog.KEY_PRIVACY, "1");   // the layout with the check box
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH, "0");
        GAPrivacyDialog dialog = login();
        // the check line has room beside the check box, and the agree/disagree row is on the screen
        assertTrue(view(dialog, "evvenia_base_id_privacy_check_text").getWidth() > 0);
        int[] at = new int[2];
        view(dialog, "evvenia_base_privacy_agree").getLocationOnScreen(at);
        // The bottom of the agree button must lie within the 1920-pixel screen height.
        assertTrue(at[1] + view(dialog, "evvenia_base_privacy_agree").getHeight() <= 1920);
        ViewGroup list = (ViewGroup) view(dialog, "evvenia_base_id_private_permission_ll");
        // One row for each of the two codes; the second row is for code 203.
        assertEquals(2, list.getChildCount());
        assertEquals("相机：", ((TextView) list.getChildAt(1).findViewById(
                ResourceUtil.getId(activity, "evvenia_base_id_permission_item_tv_title"))).getText().toString());
        // the privacy name in the check line opens the privacy policy
        openPolicy(dialog, "evvenia_base_id_privacy_check_text", privacyUrl() + "?channel_id=0");

        // The channel's login result arrives while the dialog is open; nothing reaches the game
        // yet, because it is held.
        lib.sendMessage(1, loginResult());
        assertTrue(messages.isEmpty());

        view(dialog, "evvenia_base_privacy_agree").performClick();   // not ticked yet
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_need_private_read")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isVisible());
        // Tapping the board around the check line ticks the box.
        view(dialog, "evvenia_base_id_privacy_view_board").performClick();
        assertTrue(((CheckBox) view(dialog, "evvenia_base_id_privacy_check_box")).isChecked());
        try {
            Thread.sleep(850);   // the dialog drops taps within 800 ms of the last one
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view(dialog, "evvenia_base_privacy_agree").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The held login is released once, with code 0, only after agreeing.
        assertEquals("[1:0]", messages.toString());
        assertTrue(lib.isLogined());
        // Agreement is stored in shared prefs under GIANT_USER_AGREE_PRIVACY.
        assertTrue(ZTSharedPrefs.getBoolean(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY));
        assertNull(login());   // asked once
    }

    @Test
    public void policyTextLinksInTheLanguageAndDisagreeRefusesTheLogin() {
        // KEY_PRIVACY "0" selects the layout without a check box, as the null lookup at 669 shows.
        IZTLibBase.getUserInfo().set(GAPrivacyDialog.KEY_PRIVACY, "0");
        IZTLibBase.getUserInfo().set(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH, "1");
        // With language "en", the policy url's ".html" ending becomes ".en.html".
        ZTSharedPrefs.putPair(activity, "evvenia_base_Language", "en");
        GAPrivacyDialog dialog = login();
        assertNull(view(dialog, "evvenia_base_id_privacy_check_box"));
        openPolicy(dialog, "evvenia_base_id_tv_privacy_content",
                privacyUrl().replaceAll("\\.html$", ".en.html") + "?channel_id=0");

        view(dialog, "evvenia_base_privacy_dis_agree").performClick();
        // Disagreeing reports the login as refused with code -1 at once.
        assertEquals("[1:-1]", messages.toString());
        lib.sendMessage(1, loginResult());   // the channel's answer arriving after the refusal
        assertEquals("[1:-1]", messages.toString());
        // A refusal is not stored, so the next login asks again.
        assertFalse(ZTSharedPrefs.getBoolean(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY));
    }
}
