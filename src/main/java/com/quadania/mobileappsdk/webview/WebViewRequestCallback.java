/*
 * Lists the page-side hooks that DefaultWebViewClient calls. Only shouldOverrideUrlLoadingCallBack
 * returns a value; returning true from it stops the client's own scheme handling for that URL.
 */
package com.quadania.mobileappsdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * DefaultWebViewClient 把 WebView 的事件转给页面。
 */
public interface WebViewRequestCallback {

    void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error);

    void shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoadingCallBack(WebView view, String url);

    void onPageStartedCallBack(WebView view, String url, Bitmap favicon);

    void onPageFinishedCallBack(WebView view, String url);

    /**
     * Called for a URL that starts with the close prefix; that URL is then not loaded.
     */
    void closePage();
}
