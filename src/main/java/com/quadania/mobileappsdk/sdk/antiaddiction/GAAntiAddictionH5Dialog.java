/*
 * Shows an anti-addiction web page in a WebView inside a dialog sized to the screen, and lets the
 * page's script call back into the app. onCreateView sizes the container, initView builds the
 * WebView and the retry control, and initData builds the page URL from stored preferences and user
 * info and passes it to initWebviewData, which sets up, loads and watches the page. The
 * script-callable methods dismiss the dialog first and then go on to real-name, the login
 * callback, an account switch, an outside web page or exiting the process. setType and
 * setJsonObject must run before the view is created, because initData reads type and jumpView
 * reads jsonObject, and dismiss always clears GAAntiAddictionApi.isShowing.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.view.GABaseDialogFragment;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

@Keep
public class GAAntiAddictionH5Dialog extends GABaseDialogFragment {
    public static final String TAG = "GAAntiAddictionH5Dialog";
    private LinearLayout evvenia_base_id_lin_webview_content;
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    private LinearLayout evvenia_base_id_webview_loading_dialog_retry;
    private TextView evvenia_base_webview_retry_tv;
    /**
     * Payload set through setJsonObject; jumpView("login") rewrites its realname.event_type and
     * forwards it, and if it was never set the null access there is caught and printed.
     */
    private JSONObject jsonObject;
    private WebView mWebView;
    /**
     * Used as the page name in the URL path, so type 2 loads ".../fcm/2.html".
     */
    private int type;

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData(String loadUrl) {
        WebSettings webViewSettings = mWebView.getSettings();
        // A transparent background lets the dialog's own layout show behind the page while it
        // loads.
        this.mWebView.setBackgroundColor(Color.TRANSPARENT);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        // Cached copies are used even when stale, but the t= timestamp added in initData makes
        // every page URL distinct, so the main page itself is not served from an earlier cache
        // entry.
        webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewSettings.setDefaultTextEncodingName("utf-8");
        // Registers this fragment under that name; on API 17 and later the page can call only the
        // methods marked @JavascriptInterface.
        this.mWebView.addJavascriptInterface(this, "forgetpwJsObject");
        this.mWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Removes bridge objects that some system WebViews expose by default, so the page sees
        // only the one registered above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.mWebView.removeJavascriptInterface("accessibility");
            this.mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                try {
                    Method removeJavascriptInterfaceMethod = this.mWebView.getClass().getDeclaredMethod("removeJavascriptInterface");
                    removeJavascriptInterfaceMethod.invoke("searchBoxJavaBridge_");
                } catch (Exception e) {
                }
            }
        }
        // Kept as the origin that every later navigation is compared against in
        // shouldOverrideUrlLoading.
        final String pageUrl = loadUrl;
        this.mWebView.loadUrl(loadUrl);
        this.mWebView.setWebViewClient(new WebViewClient() {
            // Hides the loading overlay once the page has finished, whether or not an error
            // callback also fired.
            public void onPageFinished(WebView view, String url) {
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, bitmap);
            }

            // Older error callback that carries only an error code; it swaps the WebView for the
            // retry panel, whose button reloads the page.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mWebView.setVisibility(View.GONE);
                evvenia_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // only the page itself failing shows retry; a failed image or script leaves it up
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    evvenia_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                    evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                }
            }

            // HTTP status failures such as 404 or 500 on the page itself are handled the same way
            // as network failures; failed sub-resources are ignored.
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    evvenia_base_id_webview_loading_dialog_retry.setVisibility(View.VISIBLE);
                    evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                }
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.create().show();
                } catch (Throwable th) {
                }
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(pageUrl, url)) {
                    mWebView.loadUrl(url);
                } else if (!TextUtils.isEmpty(url)) {
                    try {
                        IZTLibBase.getInstance().openBaseWeb(url);
                    } catch (Throwable th) {
                    }
                }
                return true;
            }
        });
    }

    public static boolean isSameOrigin(String base, String url) {
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri baseUri = Uri.parse(base);
        Uri target = Uri.parse(url);
        return baseUri.getScheme() != null && baseUri.getScheme().equalsIgnoreCase(target.getScheme())
                && baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(target.getHost())
                && baseUri.getPort() == target.getPort();
    }

    /**
     * Parses the page's JSON text and hands it by reflection to channelRealNameCallBack on the
     * library instance; invalid JSON throws a JSONException, which is caught and printed.
     */
    @JavascriptInterface
    public void changeInfo(String param) {
        try {
            ReflectUtils.reflect(IZTLibBase.getInstance().getClass()).method("getInstance").method("channelRealNameCallBack", new JSONObject(param));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the page's script, so any exception from dismiss is swallowed rather than passed
     * back to the page.
     */
    @JavascriptInterface
    public void closePage() {
        try {
            dismiss();
        } catch (Throwable th) {
        }
    }

    /**
     * Resets the shared flag so GAAntiAddictionApi sees no dialog as showing.
     */
    public void dismiss() {
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }

    /**
     * Each value stays "" if reading it fails; an empty or Chinese language setting becomes
     * "zh-CN", and is_gp is "1" only for overseas builds.
     */
    protected void initData() {
        String language = "";
        String gameId = "";
        String uid = "";
        String isGp = "";
        try {
            language = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
            if (TextUtils.isEmpty(language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                language = "zh-CN";
            }
            if (ZTGiantTools.isOverseas()) {
                isGp = "1";
            } else {
                isGp = "0";
            }
            gameId = ZTSharedPrefs.getString(mActivity, "game_id");
            uid = IZTLibBase.getUserInfo().get("accid");
        } catch (Throwable th) {
            th.printStackTrace();
        }
        initWebviewData(String.format(IZTLibBase.getUserInfo().get("config.antiaddiction.page.url") + "/fcm/%s.html?duration=%s&lang=%s&game_id=%s&uid=%s&is_gp=%s&t=%s", this.type, GAAntiAddictionApi.duration, language, gameId, uid, isGp, System.currentTimeMillis()));
    }

    protected void initView(View view) {
        this.evvenia_base_id_lin_webview_content = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_lin_webview_content"));
        this.evvenia_base_id_webview_loading_dialog_lay = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_webview_loading_dialog_lay"));
        // Built in code with the application context and added to the content layout, rather than
        // inflated from the layout file.
        this.mWebView = new WebView(mActivity.getApplicationContext());
        this.mWebView.setHorizontalScrollBarEnabled(false);
        this.mWebView.setVerticalScrollBarEnabled(false);
        this.mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.evvenia_base_id_lin_webview_content.addView(this.mWebView);
        this.evvenia_base_id_webview_loading_dialog_retry = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_webview_loading_dialog_retry"));
        // The retry panel starts hidden and is shown only by the error callbacks.
        this.evvenia_base_id_webview_loading_dialog_retry.setVisibility(View.GONE);
        this.evvenia_base_webview_retry_tv = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_webview_retry_tv"));
        // Retry brings the WebView back, shows the loading overlay and reloads the current page,
        // and onPageStarted and onPageFinished then move the overlay as usual.
        this.evvenia_base_webview_retry_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.setVisibility(View.VISIBLE);
                evvenia_base_id_webview_loading_dialog_retry.setVisibility(View.GONE);
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                mWebView.reload();
            }
        });
    }

    /**
     * The dialog is always dismissed first; "realname" opens the anti-addiction view in mode 4,
     * "login" sets event_type to "0" only when that key already exists and then forwards the whole
     * payload, and any other value only closes the dialog.
     */
    @JavascriptInterface
    public void jumpView(String jump) {
        try {
            dismiss();
            if ("realname".equals(jump)) {
                GAAntiAddictionApi.getInstance().gotoAntiAddictionView(mActivity, 4, null);
            } else if ("login".equals(jump)) {
                if (this.jsonObject.has("realname")) {
                    JSONObject realname = this.jsonObject.getJSONObject("realname");
                    if (realname.has("event_type")) {
                        realname.put("event_type", "0");
                    }
                    this.jsonObject.put("realname", realname);
                }
                ReflectUtils.reflect(IZTLibBase.getInstance().getClass()).method("getInstance").method("channelRealNameCallBack", this.jsonObject);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_antiaddiction_web"), container, false);
        // On API 17 and later the real size includes the system bars, so the box is measured
        // against the whole screen.
        WindowManager wm = getActivity().getWindow().getWindowManager();
        Point realPoint = new Point();
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realPoint);
        } else {
            display.getSize(realPoint);
        }
        RelativeLayout lin_webview_lay = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_lin_webview_lay"));
        RelativeLayout.LayoutParams layoutParams;
        // The box is sized from the shorter screen side, with a width of 93% and a height of 71%;
        // a 1080x2340 portrait screen gives 1004x766 in either orientation.
        if (realPoint.x > realPoint.y) {
            layoutParams = new RelativeLayout.LayoutParams((int) (realPoint.y * 0.93d), (int) (realPoint.y * 0.71d));
        } else {
            layoutParams = new RelativeLayout.LayoutParams((int) (realPoint.x * 0.93d), (int) (realPoint.x * 0.71d));
        }
        lin_webview_lay.setLayoutParams(layoutParams);
        // initView must come first, because initData ends in initWebviewData, which uses mWebView
        // and the overlay fields set there.
        initView(view);
        initData();
        return view;
    }

    /**
     * Dismisses the dialog held by GAAntiAddictionApi and drops its reference; any exception,
     * including a null reference, is caught and printed.
     */
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (null != GAAntiAddictionApi.getInstance()) {
                GAAntiAddictionApi.getInstance().mGAAntiAddictionH5Dialog.dismiss();
                GAAntiAddictionApi.getInstance().mGAAntiAddictionH5Dialog = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Empty URLs are ignored, and failures opening the page are swallowed.
     */
    @JavascriptInterface
    public void openBaseWeb(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                IZTLibBase.getInstance().openBaseWeb(url);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * The auto-login flag is written before the activity is finished and the process is killed,
     * because nothing after killProcess runs.
     */
    @JavascriptInterface
    public void quitView() {
        try {
            dismiss();
            ZTSharedPrefs.putPair(mActivity, "ga_is_auto_login", true);
            try {
                IZTLibBase.getInstance().getActivity().finish();
            } catch (Throwable th) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable th2) {
        }
    }

    /**
     * Must be called before onCreateView if the page may call jumpView("login").
     */
    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Must be called before onCreateView, because initData reads the value once to build the URL.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Dismisses the dialog before starting the account switch, so the switch flow is not covered
     * by it.
     */
    @JavascriptInterface
    public void switchAccount() {
        try {
            dismiss();
            IZTLibBase.getInstance().switchAccountQuadaNia();
        } catch (Throwable th) {
        }
    }
}
