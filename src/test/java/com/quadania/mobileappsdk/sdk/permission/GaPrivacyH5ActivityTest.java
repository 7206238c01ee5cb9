/*
 * Tests GaPrivacyH5Activity, a web screen started with a function type and a url as extras. Type 2
 * loads the privacy rule url from resources plus a channel query. Type 4 loads the given url
 * unchanged. Type 0 loads the given url with the query as a first-login confirmation, whose button
 * closes the screen and records the confirmation. assertCertificateErrorCancels is shared with
 * other tests: a client that asks on an SSL error must cancel the load even when the positive
 * button is chosen.
 */
package com.quadania.mobileappsdk.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApiTest;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GaPrivacyH5ActivityTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every page is opened over an initialised SDK, with the recording Lib as the singleton.
        GAAntiAddictionApiTest.Lib.install(game).initQuadaNia("1001", "bob", true, (id, code, json) -> { });
    }

    private GaPrivacyH5Activity open(int type, String url) {
        Intent intent = new Intent(game, GaPrivacyH5Activity.class)
                .putExtra(ZTBaseWebActivity.WEB_FUNCTIONTYPE, type).putExtra(ZTBaseWebActivity.WEB_URL, url);
        // setup() runs the activity through to resumed, so the web view exists and has loaded
        // before it is read.
        return Robolectric.buildActivity(GaPrivacyH5Activity.class, intent).setup().get();
    }

    private static WebView web(Activity page) {
        // The WebView is the first child added to the content container.
        ViewGroup content = page.findViewById(ResourceUtil.getId(page, "evvenia_base_id_lin_webview_content"));
        return (WebView) content.getChildAt(0);
    }

    private static String loaded(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** A certificate error asks; "continue" stops the load as "cancel" does. */
    public static void assertCertificateErrorCancels(WebView web) {
        // The shadow handler records whether proceed or cancel was called; the SSL error itself is
        // passed as null.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets whatever the button click posted run before the handler is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void pageLoadsThePolicyOfItsType() {
        GaPrivacyH5Activity privacy = open(2, null);
        // Type 2 with no url loads the resource url with "?channel_id=0".
        assertEquals(privacy.getString(ResourceUtil.getStringId(privacy, "evvenia_base_string_privacy_rule_url"))
                + "?channel_id=0", loaded(privacy));
        // Type 4 loads the given url exactly, with no query added.
        assertEquals("https://pages.example/notice.html", loaded(open(4, "https://pages.example/notice.html")));

        // type 0 is the first-login confirmation: its button closes the page and remembers it
        GaPrivacyH5Activity confirm = open(0, "https://pages.example/first.html");
        // Type 0 appends the channel query to the given url.
        assertEquals("https://pages.example/first.html?channel_id=0", loaded(confirm));
        View box = confirm.findViewById(ResourceUtil.getId(confirm, "evvenia_base_id_main_lay_small_bg"));
        assertTrue(box.getLayoutParams().width > box.getLayoutParams().height);   // landscape game
        Button button = confirm.findViewById(ResourceUtil.getId(confirm, "evvenia_base_privacy_btn"));
        assertEquals("确认", button.getText().toString());
        button.performClick();
        assertTrue(confirm.isFinishing());
        // The confirmation is remembered under "ztweb_first_login_privacy".
        assertTrue(ZTSharedPrefs.getBoolean(confirm, "ztweb_first_login_privacy"));
    }

    @Test
    public void certificateErrorStopsAndOtherSitesOpenInTheBrowser() {
        assertCertificateErrorCancels(web(open(2, null)));
        GaPrivacyH5Activity page = open(4, "https://pages.example/notice.html");
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        client.shouldOverrideUrlLoading(web(page), "https://pages.example/more.html");
        client.shouldOverrideUrlLoading(web(page), "https://other.example/");
        // A link on the page's own host loads in place, while another host is handed to an
        // activity with the link as its data.
        assertEquals("https://pages.example/more.html", loaded(page));
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
