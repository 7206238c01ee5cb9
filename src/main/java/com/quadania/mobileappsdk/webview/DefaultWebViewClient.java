/*
 * Adapts WebViewClient events to a WebViewRequestCallback and forwards page start, page finish,
 * errors, SSL errors and request interception. It decides URL loading itself in a fixed order. The
 * close prefix is tested first, then the callback may claim the URL, then http and https load in
 * the WebView, and any other scheme goes to an outside activity.
 */
package com.quadania.mobileappsdk.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把 WebView 的加载事件转给 WebViewRequestCallback。
 * http/https 链接留在 WebView 中，其他协议（电话、应用跳转）交给系统；
 * closeUrl 非空时，跳到以它开头的地址即关闭页面。
 */
public class DefaultWebViewClient extends WebViewClient {

    private final Context mContext;
    private final WebViewRequestCallback mCallback;
    private final String mCloseUrl;

    public DefaultWebViewClient(Context context, WebViewRequestCallback callback, String closeUrl) {
        this.mContext = context;
        this.mCallback = callback;
        this.mCloseUrl = closeUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself; an empty URL is left to it without
        // asking the callback.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // This is checked before the callback, so a close URL never reaches
        // shouldOverrideUrlLoadingCallBack and is not loaded.
        if (!TextUtils.isEmpty(mCloseUrl) && url.startsWith(mCloseUrl)) {
            mCallback.closePage();
            return true;
        }
        if (mCallback.shouldOverrideUrlLoadingCallBack(view, url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        // A URL without a scheme has a null getScheme, which fails both tests and takes the intent
        // path.
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work when mContext is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable throwable) {
        }
        // This returns true even when no activity handled the intent, so an unknown scheme is
        // dropped rather than loaded.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The callback only observes the URL. The default response is still returned, so the
        // request loads normally.
        mCallback.shouldInterceptRequest(view, request.getUrl().toString());
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mCallback.onPageStartedCallBack(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mCallback.onPageFinishedCallBack(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mCallback.onReceivedErrorCallBack(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super is not called, so the default cancel of the load does not happen and the decision
        // is left to the callback through handler.
        mCallback.onReceivedSslErrorCallBack(view, handler, error);
    }
}
