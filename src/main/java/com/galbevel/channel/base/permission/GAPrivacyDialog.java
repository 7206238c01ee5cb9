/*
 * Shows a full-screen dialog that loads the privacy page in a WebView and reports whether the user
 * agrees. onCreate sets the layout, then initView wires the two buttons and adds a WebView, and
 * then initData builds the page URL and loads it. Each button dismisses the dialog and calls the
 * callback; when callFromGame is true it also sends message 81 with type "agree" or "refuse". The
 * WebView client records the URL of each page as it starts and shows or hides the loading overlay.
 * Page JavaScript can call openBaseWeb, which forwards a URL only while the current page shares
 * host and scheme with privacyUri.
 */
package com.galbevel.channel.base.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;

import java.lang.reflect.Method;

public class GAPrivacyDialog extends Dialog {
    public static final String TAG = "GAPrivacyDialog";
    private PrivacyCallBack privacyCallBack;
    private LinearLayout evvenia_base_id_lin_webview_content;
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    private WebView mWebView;
    /**
     * When true, a button click also sends message 81 after the callback; when false, only the
     * callback runs.
     */
    private boolean callFromGame = false;
    private Button disAgreePrivacy;
    private Button agreePrivacy;
    private Context context;
    /**
     * Set from the loaded URL in initWebviewData; isPrivacyPage compares host and scheme against
     * it.
     */
    private Uri privacyUri;
    /**
     * Written by the WebView client when a page starts and read by openBaseWeb, which the WebView
     * calls on its own JavaScript bridge thread, so the field is volatile.
     */
    private volatile String currentPageUrl;

    public GAPrivacyDialog(Context context, boolean callFromGame, PrivacyCallBack privacyCallBack) {
        super(context);
        this.context = context;
        this.callFromGame = callFromGame;
        this.privacyCallBack = privacyCallBack;
        // requestWindowFeature only takes effect before content is set, and setContentView runs
        // later in onCreate, so this call belongs in the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both set, the back key and outside taps do nothing, so the two buttons are the only
        // way to close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // These flags hide the status and navigation bars in immersive mode; they are set again on
        // every onStart, so they are restored each time the dialog is shown.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @SuppressWarnings("unchecked")
    public <T> T findCastViewById(String idName) {
        int id = ResourceUtil.getId(context, idName);
        return (T) this.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT for both sides, so the transparent window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(ResourceUtil.getLayoutId(context, "evvenia_channel_layout_webview_privacy"));

        // Order matters: initData calls initWebviewData, which uses mWebView, and only initView
        // creates it.
        initView();
        initData();
    }

    protected void initData() {
        // The page URL is the configured page address with the platform appended as a query, e.g.
        // "<page>?channel_id=12" when getPlatform returns 12.
        String url = IZTLibBase.getUserInfo().get("config.privacy.page.url") + "?channel_id=" + IZTLibBase.getInstance().getPlatform();
        initWebviewData(url);
    }

    protected void initView() {
        evvenia_base_id_lin_webview_content = findCastViewById("evvenia_channel_id_lin_webview_content");
        evvenia_base_id_webview_loading_dialog_lay = findCastViewById("evvenia_channel_id_webview_loading_dialog_lay");

        LinearLayout evveniaChannelPrivacyTwoBtn = findCastViewById("evvenia_channel_privacy_two_button");
        disAgreePrivacy = findCastViewById("evvenia_channel_privacy_dis_agree");
        agreePrivacy = findCastViewById("evvenia_channel_privacy_agree");
        // Makes the agree/disagree button row visible, since both buttons below depend on it.
        evveniaChannelPrivacyTwoBtn.setVisibility(View.VISIBLE);

        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback never sees it
                // still showing.
                dismiss();
                privacyCallBack.disagree();
                // Outside the game path only the callback is told; the message below is skipped.
                if (!callFromGame) {
                    return;
                }
                ZTMessage message = new ZTMessage();
                message.errcode = 0;
                message.put("type", "refuse");
                IZTLibBase.getInstance().sendMessage(81, message);
            }
        });
        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                privacyCallBack.agree();
                if (!callFromGame) {
                    return;
                }
                ZTMessage message = new ZTMessage();
                message.errcode = 0;
                message.put("type", "agree");
                IZTLibBase.getInstance().sendMessage(81, message);
            }
        });

        // The WebView is built from the application context rather than the dialog's context, and
        // it fills the content container it is added to.
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        evvenia_base_id_lin_webview_content.addView(mWebView);
    }

    private void initWebviewData(String url) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A cached copy is shown even if stale, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this dialog to page JavaScript under the name "forgetpwJsObject"; of this class,
        // only openBaseWeb carries @JavascriptInterface.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        mWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes bridge objects under these three names so page scripts cannot reach them.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method removeMethod = mWebView.getClass().getDeclaredMethod(
                        "removeJavascriptInterface");
                removeMethod.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
        // Kept as the reference host and scheme for isPrivacyPage.
        privacyUri = Uri.parse(url);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is recorded before the page loads, so after a link to another host the
                // JavaScript bridge stops forwarding at once.
                currentPageUrl = url;
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay that onPageStarted showed.
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_ssl_error")));
                    //设置确定按钮及其监听
                    builder.setPositiveButton(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_alert_continue")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            });
                    //设置取消按钮
                    builder.setNegativeButton(context.getString(ResourceUtil.getStringId(context, "evvenia_base_webview_data_cancel")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    //显示
                    alertDialog.show();
                } catch (Throwable e) {
                }
            }

        });
    }

    public interface PrivacyCallBack {
        void agree();

        void disagree();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private boolean isPrivacyPage() {
        // Both volatile and shared values are copied once, so the checks and the parse all work on
        // the same snapshot.
        String page = currentPageUrl;
        Uri base = privacyUri;
        if (TextUtils.isEmpty(page) || base == null || TextUtils.isEmpty(base.getHost())) {
            return false;
        }
        Uri uri = Uri.parse(page);
        return base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    @JavascriptInterface
    public void openBaseWeb(String url) {
        // An empty URL, or a call while another site's page is showing, is ignored; errors from
        // openBaseWeb are swallowed, so JavaScript never sees a failure.
        if (!TextUtils.isEmpty(url) && isPrivacyPage()) {
            try {
                IZTLibBase.getInstance().openBaseWeb(url);
            } catch (Throwable throwable) {
            }
        }

    }

}
