/*
 * Checks CustomWebView through Robolectric's shadow of its first child, a WebView that records the
 * last URL it loaded.
 */
package com.braratra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    @Test
    public void javaScriptCallsTheFunctionWithItsArguments() {
        CustomWebView view = new CustomWebView(RuntimeEnvironment.getApplication());
        WebView webView = (WebView) view.getChildAt(0);
        // Arguments are joined with commas and no spaces, and string values are kept as given, so
        // the caller supplies the JavaScript quotes.
        view.javaScript("PayGetResult", Arrays.<Object>asList(0, "'ok'"));
        assertEquals("javascript: PayGetResult(0,'ok')", shadowOf(webView).getLastLoadedUrl());
        // A null argument list still produces a call with empty parentheses.
        view.javaScript("Refresh", null);
        assertEquals("javascript: Refresh()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withTheJsObjectOnlyThePagesOwnSiteLoads() {
        CustomWebView view = new CustomWebView(RuntimeEnvironment.getApplication());
        WebView webView = (WebView) view.getChildAt(0);
        view.loadUrl("https://game.example/shop", new Object());
        // The client receives a same-site link and then an other-site link. Only the first may
        // load, so the last loaded URL must stay the same-site one.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://game.example/item");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/");
        assertEquals("https://game.example/item", shadowOf(webView).getLastLoadedUrl());
    }
}
