/*
 * Full-screen activity that shows a policy web page in a WebView, with one button that either
 * steps back through the page history or closes the screen. onCreate sizes the card from the
 * display, and initView builds the WebView and the button handler. initData then picks the URL
 * from intent extras or string resources according to type, adds channel and language parts, and
 * loads it through initWebviewData. The activity is exposed to page scripts as forgetpwJsObject,
 * so a page can call browser_open_url to open a link in another app. The back key is ignored, so
 * the button is the way out.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionH5Dialog;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class GaPrivacyH5Activity extends Activity {
    private LinearLayout evvenia_base_id_lin_webview_content;
    private WebView mWebView;
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    private Button evvenia_base_privacy_btn;

    /**
     * Page type from the intent: 0 uses a given URL and records first-login consent on close; 1 to
     * 3 pick the service, privacy and child-privacy URLs from resources; 4 skips the channel
     * parameter.
     */
    private int type = 0;
    /**
     * Default page, also used when type is not 1 to 3 and no URL was passed; after initData this
     * holds the final URL, which shouldOverrideUrlLoading treats as the page's own origin.
     */
    private String url = "https://www.privacy-portal.example/plall.html";

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData(String url) {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled because pages call browser_open_url through the bridge added
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Cached copies are served whenever present, even if expired, so the network is used only
        // for resources not already cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this activity's @JavascriptInterface methods to page scripts as
        // forgetpwJsObject; browser_open_url is the one annotated.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        mWebView.getSettings().setSavePassword(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or other origins.
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes bridge objects that some system WebView builds register themselves, so page
            // scripts cannot reach them.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = mWebView.getClass().getDeclaredMethod("removeJavascriptInterface");

                method.invoke("searchBoxJavaBridge_");
            } catch (Exception e) {

            }

        }

        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                if (webview.canGoBack()) {
                    evvenia_base_privacy_btn.setText("返回");
                } else {
                    if (type != 0) {
                        evvenia_base_privacy_btn.setText("返回");
                    } else {
                        evvenia_base_privacy_btn.setText("确认");
                    }
                }
                super.onPageFinished(webview, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the policy's own site loads beside the bridge; other sites open in the browser
                if (GAAntiAddictionH5Dialog.isSameOrigin(GaPrivacyH5Activity.this.url, url)) {
                    mWebView.loadUrl(url);
                } else {
                    try {
                        // If no app can open the URL, the error is ignored and the current page
                        // stays.
                        browser_open_url(url);
                    } catch (Throwable e) {

                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading overlay for each navigation; onPageFinished hides it again.
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GaPrivacyH5Activity.this);
                    builder.setMessage(getString(ResourceUtil.getStringId(GaPrivacyH5Activity.this, "evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(getString(ResourceUtil.getStringId(GaPrivacyH5Activity.this, "evvenia_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(getString(ResourceUtil.getStringId(GaPrivacyH5Activity.this, "evvenia_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.create().show();
                } catch (Throwable e) {

                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    @JavascriptInterface
    public void browser_open_url(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Resolves the URL in order: extras, a resource URL by type, the default, the channel query
     * and the language infix. Each step works on the previous result, and the final URL is then
     * loaded and logged.
     */
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras give type 0 and a null URL; for types other than 1 to 3, a null or
            // empty URL is replaced by the default below.
            type = bundle.getInt(ZTBaseWebActivity.WEB_FUNCTIONTYPE);
            url = bundle.getString(ZTBaseWebActivity.WEB_URL);
        }

        if (type == 0) {
            evvenia_base_privacy_btn.setText("确认");
        } else {
            evvenia_base_privacy_btn.setText("返回");
        }

        if (type == 1) {
            url = getString(ResourceUtil.getStringId(this, "evvenia_base_string_service_rule_url"));
        } else if (type == 2) {
            url = getString(ResourceUtil.getStringId(this, "evvenia_base_string_privacy_rule_url"));
        } else if (type == 3) {
            url = getString(ResourceUtil.getStringId(this, "evvenia_base_string_privacy_child_url"));
        } else {
            if (TextUtils.isEmpty(url)) {
                url = "https://www.privacy-portal.example/plall.html";
            }

        }
        // Every type except 4 gets the platform value appended as channel_id, e.g. a platform of 7
        // adds ?channel_id=7.
        if (4 != type){
            url = url + "?channel_id=" + IZTLibBase.getInstance().getPlatform();
        }

        try {
            String language = ZTSharedPrefs.getString(this, "evvenia_base_Language");
            if (!TextUtils.isEmpty(language)) {
                if (!ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                    // Inserts the language code before the last dot, so with language en,
                    // p.html?channel_id=7 becomes p.en.html?channel_id=7. A URL with no dot makes
                    // substring throw; that is caught and the URL stays as it was.
                    int index = url.lastIndexOf(".");
                    url = url.substring(0, index) + "." + language + url.substring(index);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // url here is the field just resolved, so page loads and origin checks use the same value.
        initWebviewData(url);
        try {
            // Logs event 10001 with the final URL under ga_url; a failure here does not affect the
            // page.
            JSONObject params = new JSONObject();
            params.put("ga_url", url);
            ZTBuriedPoint.sdkBuriedPoint("10001", params.toString());
        } catch (Throwable e) {

        }
    }

    /**
     * Must run before initData, which labels the button and loads into the mWebView created here.
     */
    protected void initView() {
        evvenia_base_id_lin_webview_content = findViewById(ResourceUtil.getId(GaPrivacyH5Activity.this, "evvenia_base_id_lin_webview_content"));
        evvenia_base_id_webview_loading_dialog_lay = findViewById(ResourceUtil.getId(GaPrivacyH5Activity.this, "evvenia_base_id_webview_loading_dialog_lay"));
        evvenia_base_privacy_btn = findViewById(ResourceUtil.getId(GaPrivacyH5Activity.this, "evvenia_base_privacy_btn"));
        // Built on the application context and added to fill the placeholder layout, not inflated
        // from XML.
        mWebView = new WebView(getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        evvenia_base_id_lin_webview_content.addView(mWebView);
        // A tap goes back one page while history exists; otherwise it closes the screen, and for
        // type 0 it stores true under ztweb_first_login_privacy in ZTSharedPrefs.
        evvenia_base_privacy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                    if (type == 0) {
                        ZTSharedPrefs.putPair(GaPrivacyH5Activity.this, "ztweb_first_login_privacy", Boolean.TRUE);
                    }
                    IZTLibBase.getUserInfo().get("ztweb_privacy_china");
                }
            }
        });
    }

    /**
     * Left empty, so the back key neither closes the screen nor steps back through the page
     * history.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Full-screen setup is optional; any failure in it is ignored.
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        }catch (Throwable e){

        }

        setContentView(ResourceUtil.getLayoutId(GaPrivacyH5Activity.this, "evvenia_base_layout_private_web"));
        WindowManager wm = getWindow().getWindowManager();
        Point outSize = new Point();
        Display display = wm.getDefaultDisplay();
        // getRealSize includes the areas used by system bars; releases before API 17 use getSize
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);
        } else {
            display.getSize(outSize);
        }

        RelativeLayout baseLayout = findViewById(ResourceUtil.getId(this, "evvenia_base_id_main_lay_small_bg"));
        LinearLayout.LayoutParams layoutParams;
        boolean isLandscape = IZTLibBase.getInstance().isLandscape();
        // In landscape the card is as wide as the display's shorter side and 92% of it tall, e.g.
        // 2400x1080 gives 1080x993. In portrait it is a square of 95% of the shorter side, e.g.
        // 1080x2400 gives 1026x1026.
        if (isLandscape) {
            if (outSize.x > outSize.y) {
                double height = outSize.y * 0.92;
                int y = outSize.y;
                layoutParams = new LinearLayout.LayoutParams(y, (int) height);
            } else {
                double height = outSize.x * 0.92;
                int x = outSize.x;
                layoutParams = new LinearLayout.LayoutParams(x, (int) height);

            }

        } else {
            if (outSize.x > outSize.y) {
                int y = outSize.y;
                layoutParams = new LinearLayout.LayoutParams((int) (y * 0.95), (int) (y * 0.95));
            } else {
                int x = outSize.x;
                layoutParams = new LinearLayout.LayoutParams((int) (x * 0.95), (int) (x * 0.95));
            }
        }
        baseLayout.setLayoutParams(layoutParams);
        try {
            // Same view as baseLayout; a zero drawable id leaves the layout's own background in
            // place.
            View base_id_main_lay_small_bg = findViewById(ResourceUtil.getId(this, "evvenia_base_id_main_lay_small_bg"));
            if (base_id_main_lay_small_bg != null){
                int drawableId = ResourceUtil.getDrawableId(this, "evvenia_base_main_ui_bg");
                if (drawableId != 0){
                    base_id_main_lay_small_bg.setBackgroundResource(drawableId);
                }
            }
        }catch (Throwable e){

        }

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and clears its history and clients, so no WebView callback reaches the
        // finished activity; any exception, including one from a null mWebView, is ignored.
        super.onDestroy();
        try {
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.setTag(null);
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            mWebView = null;
        } catch (Exception e) {
        }
    }


}
