/*
 * Hosts a full-screen WebView page with a loading indicator, a retry page and a bottom bar of
 * close, back, forward and refresh buttons. onCreate builds the view tree in initView, empties the
 * camera temp folder, then initData configures the WebView, reads the intent extras and loads the
 * URL. Load events arrive through the WebViewRequestCallback methods, which set and read
 * pageStatus to choose between the web content and the retry page. A file upload from the page is
 * stored as one of two pending callbacks, a bottom menu offers camera or album, and
 * onActivityResult answers and clears that callback. Closing the page, an uncaught exception or
 * the back key at the start of the history all go through finish, which also kills the process.
 */
package com.quadania.mobileappsdk.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.Utils;

import java.io.File;

public class ZTBaseWebActivity extends Activity implements WebViewRequestCallback, View.OnClickListener,
        Thread.UncaughtExceptionHandler {

    /**
     * Request code for the runtime request of camera plus storage permission, matched in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 104;

    private static final String TAG = "ZTBaseWebActivity";

    /**
     * Request code for the album chooser started in openAlbum; onActivityResult routes on it.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;

    /**
     * Request code for the photo capture started in showCamera.
     */
    private static final int REQ_CAMERA = 102;

    private static final int REQ_CHOOSE = 103;

    /**
     * Pending upload callback from onShowFileChooser; non-null only while the page waits for a
     * choice, and set back to null after it is answered so it is not answered twice.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Pending single-Uri callback from the older openFileChooser overloads; it follows the same
     * answer-then-null rule as the array callback.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Path of the photo file chosen before the camera starts; onActivityResult reads it again to
     * build the answer, so it must not change between the two calls.
     */
    private String mImageFilePath;

    /**
     * Intent extra keys read by initData and, for the game id, by doWithException.
     */
    @Keep
    public static String WEB_ISLANDSCAPE = "web_islandscape";
    @Keep
    public static String WEB_URL = "load_url";
    @Keep
    public static String WEB_FUNCTIONTYPE = "web_functiontype";

    /**
     * Created in initView and set to null in onDestroy; onKeyDown and onClick check for null
     * before using it.
     */
    @Keep
    public WebView webView;
    private View loadingView;

    /**
     * Stays "other" unless the intent carries a non-empty function type extra.
     */
    @Keep
    public String functionType = "other";

    private ImageView evvenia_base_id_image_web_back;
    private ImageView evvenia_base_id_image_web_previous;
    private ImageView evvenia_base_id_image_web_next;
    private ImageView evvenia_base_id_image_web_refresh;
    private LinearLayout retryLayout;

    @Keep
    public static String WEB_GAMEID = "web_gameid";
    @Keep
    public String gameId = "";
    /**
     * 0 means no error was seen for the current load and -1 means the page's own host failed;
     * reset when a page starts and on refresh, read when the page finishes.
     */
    private int pageStatus = 0;
    private TextView evvenia_base_webview_retry_tv;

    /**
     * Stays empty when the intent has no extras, and initData still passes it to loadUrl.
     */
    @Keep
    public String loadUrl = "";

    /**
     * Returns the id of the bottom bar layout; initView looks up the same layout name itself
     * rather than calling this.
     */
    public int setBottomLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_base_webview_bottom");
    }

    /**
     * Hook with no body here; initData calls it after the extras are read and before loadUrl, so
     * an override sees gameId, loadUrl and functionType and may change them before the first load.
     */
    @Keep
    public void otherInit() {

    }

    /**
     * Marks the load as failed only when the failing URL has the same host and scheme as the page
     * now shown, so a failing resource from another host does not bring up the retry page. For
     * example, a page on host A loading a script from host B that fails leaves pageStatus at 0. An
     * empty URL returns at once, and a URL with no host or scheme throws inside the try and is
     * ignored.
     */
    @Override
    public void onReceivedErrorCallBack(WebView view, int errorCode, String description, String failingUrl) {
        String url = view.getUrl();
        Log.d("WebView", "onReceivedErrorCallBack  code  = " + errorCode);
        try {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(failingUrl)) {
                return;
            }
            Uri uri1 = Uri.parse(url);
            Uri uri2 = Uri.parse(failingUrl);
            if (!uri1.getHost().equals(uri2.getHost())) {
                return;
            }
            if (!uri1.getScheme().equals(uri2.getScheme())) {
                return;
            }
            // The retry page itself is shown later, in onPageFinishedCallBack.
            pageStatus = -1;
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceivedSslErrorCallBack(WebView view, SslErrorHandler handler, SslError error) {

    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {

    }

    /**
     * Returning false means this class does not take over any URL.
     */
    @Override
    public boolean shouldOverrideUrlLoadingCallBack(WebView view, String url) {
        return false;
    }

    /**
     * Tightens WebView settings after initWebView has applied its own: no saved passwords, no
     * script access from file URLs to other origins, and three built-in JavaScript interface names
     * removed.
     */
    private void bugFixed() {
        //密码插件可能存在明文保存密码的安全漏洞 这里作了全局的设置
        webView.getSettings().setSavePassword(false);

        //限制file域安全漏洞 默认是禁止掉的 不需要添加
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // From API 11 the public removal method is used; older devices go through the reflection
        // helper below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            removeJavascriptInterface(webView);
        }
    }

    /**
     * Acts only below API 11; any exception from the reflective call is swallowed.
     */
    public void removeJavascriptInterface(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                webView.getClass().getDeclaredMethod("removeJavascriptInterface").invoke("searchBoxJavaBridge_");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the root RelativeLayout with four children in drawing order: WebView, loading view,
     * retry layout and bottom bar, so later children draw over earlier ones. Must run before
     * initData, because it creates the webView field that initData configures.
     */
    @SuppressLint("InflateParams")
    private View initView() {
        RelativeLayout rootlayout = new RelativeLayout(this);
        rootlayout.setBackgroundColor(Color.WHITE);

        webView = new WebView(getApplicationContext());
        webView.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 45dp bottom margin equals the bottom bar height set below, so the web content ends
        // where the bar starts; changing one needs the other changed too.
        webviewParams.setMargins(0, 0, 0, DipUtils.dip2px(45, this));
        rootlayout.addView(webView, webviewParams);

        // Loading view is a 100dp square centred over the page; onProgressChanged and
        // showLoadingPage switch its visibility.
        loadingView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "evvenia_base_loading"), null);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(DipUtils.dip2px(100, this),
                DipUtils.dip2px(100, this));
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        rootlayout.addView(loadingView);

        // Retry layout fills the parent and stays hidden until showErrorPage; its retry text view
        // is hidden from the start.
        retryLayout = new LinearLayout(this);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        View retryView = LayoutInflater.from(this)
                .inflate(ResourceUtil.getLayoutId(this, "evvenia_base_webview_load_fail"), null);
        evvenia_base_webview_retry_tv = retryView
                .findViewById(ResourceUtil.getId(this, "evvenia_base_webview_retry_tv"));
        evvenia_base_webview_retry_tv.setVisibility(View.GONE);
        retryView.setLayoutParams(retryParams);
        retryLayout.setLayoutParams(retryParams);

        retryLayout.setOrientation(LinearLayout.VERTICAL);
        retryLayout.addView(retryView);
        rootlayout.addView(retryLayout);

        retryLayout.setVisibility(View.GONE);

        LinearLayout bottomWebLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams webBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DipUtils.dip2px(45, this));

        View webviewBottomView = LayoutInflater.from(this)
                .inflate(ResourceUtil.getLayoutId(this, "evvenia_base_webview_bottom"), null);
        evvenia_base_id_image_web_back = webviewBottomView
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_back"));
        evvenia_base_id_image_web_previous = webviewBottomView
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_previous"));
        evvenia_base_id_image_web_next = webviewBottomView
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_next"));
        evvenia_base_id_image_web_refresh = webviewBottomView
                .findViewById(ResourceUtil.getId(this, "evvenia_base_id_image_web_refresh"));
        // All four buttons share this activity as listener, and onClick tells them apart by view
        // id.
        evvenia_base_id_image_web_back.setOnClickListener(this);
        evvenia_base_id_image_web_previous.setOnClickListener(this);
        evvenia_base_id_image_web_next.setOnClickListener(this);
        evvenia_base_id_image_web_refresh.setOnClickListener(this);

        webviewBottomView.setLayoutParams(webBottomParams);

        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomWebLayout.setLayoutParams(bottomLayoutParams);

        bottomWebLayout.addView(webviewBottomView);
        rootlayout.addView(bottomWebLayout);

        // Only the chrome client is set here; the WebViewClient is set in initData.
        webView.setWebChromeClient(new ChromeClientImpl());
        return rootlayout;
    }

    /**
     * Turns on JavaScript, DOM storage and database storage, turns off file access and zoom, and
     * on API 21 and up blocks HTTP content inside HTTPS pages. Called from initData after the
     * WebViewClient is set, and ends with bugFixed.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // 下载交给外部应用处理
                Uri uri = Uri.parse(url);
                // Any app able to view the URL may take the download; when none exists the
                // exception is caught and nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有能打开它的应用：不下载
                }
            }
        });
        Log.i(TAG, "new webview");

        bugFixed();
    }

    /**
     * Goes straight to the camera only when both camera and storage permission are already held;
     * otherwise it asks for both and the flow continues in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        //如果WRITE_EXTERNAL_STORAGE 有此权限也有READ_EXTERNAL_STORAGE权限，此处忽略掉READ_EXTERNAL_STORAGE的权限问题
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        } else {
            // 请求权限授权。
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The file path is made before the Uri so the camera app writes the photo to a known file; the
     * result comes back to onActivityResult under REQ_CAMERA.
     */
    public void showCamera() {
        //启动相机
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 根据文件地址创建文件
        createImageFilePath();
        //构建Uri
        Uri imageUri = getImageUri();
        //设置拍摄图片保存地址
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //此处传递照片的存放地址可以用这种方式指定(或者以上面的形式进行指定),这样在onActivityResult时就无法从data中获取到文件uri
        startActivityForResult(imageIntent, REQ_CAMERA);
    }

    /**
     * Each call makes a new name from the millisecond clock, so if currentTimeMillis returned
     * 12345 the path would be the external cache folder, then giantcameratemp, then web12345.jpg.
     * onCreate empties that folder on each start.
     */
    private void createImageFilePath() {
        String extraCachePath = getExternalCacheDir().getPath();
        mImageFilePath = extraCachePath + File.separator + "giantcameratemp" + File.separator +
                "web" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates the parent folder when missing. Below API 24 it returns a file Uri; from API 24 it
     * asks FileProvider for a content Uri under the package name plus ".giantfileProvider", which
     * must match a provider declared for the app or getUriForFile throws.
     */
    private Uri getImageUri() {
        //此处后面可以将生成Uri的方法封装到FileUtil类中
        File imageFile = new File(mImageFilePath);
        //在启动之前建议调用StrictMode.setVmPolicy()开启严苛模式,虽然不影响正常使用,但是仍然建议配置好防止配置信息带来的影响
        File imageFileParent = imageFile.getParentFile();
        if (!imageFileParent.exists()) {
            imageFileParent.mkdirs();
        }
        Uri imageFileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageFileUri = Uri.fromFile(imageFile);
        } else {
            imageFileUri = FileProvider.getUriForFile(this, getPackageName() + ".giantfileProvider", imageFile);
            Log.i("---", imageFileUri.toString());
        }
        return imageFileUri;
    }

    /**
     * Sets the client, applies settings, reads extras, sets orientation, runs otherInit and only
     * then loads, so every setting is in place before the first request.
     */
    public void initData() {
        webView.setWebViewClient(new DefaultWebViewClient(this, this, ""));
        initWebView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString gives null when the key is absent, so gameId can become null here.
            gameId = bundle.getString(WEB_GAMEID);

            // A missing orientation extra reads as false.
            boolean landscape = bundle.getBoolean(WEB_ISLANDSCAPE);

            loadUrl = bundle.getString(WEB_URL);

            if (!TextUtils.isEmpty(bundle.getString(WEB_FUNCTIONTYPE))) {
                functionType = bundle.getString(WEB_FUNCTIONTYPE);
            }

            ActivityUtils.setRequestedOrientation(this, landscape);
        }

        otherInit();
        webView.loadUrl(loadUrl);

    }

    /**
     * The window feature and full-screen flag are set before setContentView, as
     * requestWindowFeature requires. Each later step has its own try, so a failed notch setup or
     * cache clean does not stop the page from loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Replaces the handler for every thread in the process, so an uncaught exception anywhere
        // ends in this activity's finish and the process being killed.
        Thread.setDefaultUncaughtExceptionHandler(this);

        //刘海屏  全面屏
        try {
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        } catch (Throwable throwable) {

        }

        try {
            setContentView(initView());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // When the view tree cannot be built, the error is reported and a dialog is shown
            // instead of the page.
            doWithException(throwable);
        }
        try {
            //清理之前的图片缓存
            FileUtils.deleteDir(getExternalCacheDir().getPath() + File.separator + "giantcameratemp");
        } catch (Throwable throwable) {
        }
        // initData and Utils.init share one try, so a failure in initData, including a null
        // webView after a failed initView, also skips Utils.init.
        try {
            initData();
            Utils.init(getApplication());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language chosen by LanguageUtils before any resource is
        // read.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }

    /**
     * Reads the game id again because initData has not run when initView fails. It sends the
     * exception message as an event with code 0, whites out the window and shows a dialog whose
     * button closes the activity and so the process.
     */
    private void doWithException(Throwable throwable) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gameId = bundle.getString(WEB_GAMEID);
        }
        String exceptionmsg = throwable.getLocalizedMessage();
        String eventVal = "{\"code\":0,\"msg\":\"" + exceptionmsg + "\"}";

        Log.e("giant", "0-----------" + String.valueOf(exceptionmsg));
        IZTLibBase.newInstance(this);
        IZTLibBase.getInstance().onGAEvent(gameId, "pt.1001",
                eventVal, 0, true);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        ConfirmDialog confirmDialog = new ConfirmDialog(this,
                getString(ResourceUtil.getStringId(this, "evvenia_base_webview_alert_msg")));
        confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmDialog.show();
    }

    /**
     * On the back key it goes back in the WebView history when it can and finishes otherwise,
     * returning true so the system does not act as well. The no-cache mode set before goBack stays
     * for all later loads, since nothing here sets it back.
     */
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        if (pEvent.getAction() == KeyEvent.ACTION_DOWN && pKeyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            } else {
                return super.onKeyDown(pKeyCode, pEvent);
            }
        } else {
            return super.onKeyDown(pKeyCode, pEvent);
        }

    }



    /**
     * Only the first grant result is checked, which is camera in the order requested. On refusal
     * it shows a toast and answers any pending callback with an empty array or null, so the page's
     * file input does not stay waiting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //相机权限授予了.去启动相机
                showCamera();
            } else {
                Toast.makeText(this, getString(ResourceUtil.getStringId(this, "evvenia_base_toast_no_camera_permission")),
                        Toast.LENGTH_SHORT).show();
                if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
                Uri[] results = new Uri[0];
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }

        }
    }

    /**
     * Returns at once when no callback is pending. For the album it hands the array callback to
     * onActivityResultAboveL or gives the old callback the data Uri, or null on cancel. For the
     * camera it answers with the saved file or empty. Exceptions are swallowed.
     */
    @Override
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return;
            }
            if (requestCode == FILECHOOSER_RESULTCODE) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == REQ_CAMERA) {
                // 取消拍照时没有照片文件，回答空
                if (mUploadCallbackAboveL != null) {
                    // The answer is a file Uri built from mImageFilePath, not the FileProvider Uri
                    // given to the camera.
                    Uri[] results = resultCode != RESULT_OK ? new Uri[]{} : new Uri[]{Uri.fromFile(new File(mImageFilePath))};
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    Uri result = resultCode != RESULT_OK ? null : Uri.fromFile(new File(mImageFilePath));
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else return;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Builds the Uri array for the pending array callback, always answers it and clears it.
     */
    @RequiresApi(value = Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                // 如果没有内容直接打开相机，相机拍照完后intent并没有携带数据
                results = new Uri[]{};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several picked items arrive as ClipData, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces the list from ClipData: with three clip items and a
                // non-null data string the page receives one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // A cancel or a result with neither data string nor ClipData leaves results null, which
        // becomes an empty array.
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
        } else {
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
        }
        mUploadCallbackAboveL = null;
    }

    private class ChromeClientImpl extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Only full progress hides the loading view; any lower value, such as 30 during a
            // reload, shows it again.
            if (newProgress == 100) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Returning true tells the WebView this class will answer filePathCallback; the chooser
         * parameters are not used.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // 上传图片
            mUploadCallbackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }

        /**
         * These overloads are not declared by WebChromeClient here; all of them lead to the
         * two-argument form, which stores the callback and shows the same menu, ignoring
         * acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "openFileChooser > < 3.0");
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.e(TAG, "openFileChooser > for 3.0+");
            mUploadMessage = uploadMsg;
            showFileChooser();
        }

        //For Android 4.1.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser > 4.1.1");
            openFileChooser(uploadMsg, acceptType);
        }
    }

    /**
     * The left choice starts the camera path, the right one the album; dismissing the menu answers
     * any pending callback with an empty array or null.
     */
    private void showFileChooser() {
        DialogBottomMenu dialogBottomMenu = new DialogBottomMenu(this, new DialogBottomMenu.BottomDialogCallBack() {
            @Override
            public void onClickLeft() {
                checkCameraPermission();
            }

            @Override
            public void onClickRight() {
                openAlbum();
            }

            @Override
            public void dismiss() {
                if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
                Uri[] results = new Uri[]{};
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(results);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        });
        dialogBottomMenu.show();
    }

    /// <summary>
    /// 直接调用系统相册
    /// </summary>
    private void openAlbum(){
        // Asks for openable images of any image type through a chooser; the result returns under
        // FILECHOOSER_RESULTCODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        //启动选择器
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * A restored instance is closed at once, and since finish kills the process the page is not
     * rebuilt after recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
    }

    /**
     * super already finishes the activity; the extra finish call still ends the process.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPageStartedCallBack(WebView view, String url, Bitmap favicon) {
        // 每次加载重新判断，上一页的失败不算在这一页上
        pageStatus = 0;
    }

    /**
     * Picks the retry page or the web content from the flag set during loading, then refreshes the
     * back and forward button icons.
     */
    @Override
    public void onPageFinishedCallBack(WebView view, String url) {
        if (pageStatus == -1) {
            showErrorPage();
        } else {
            showDefaultPage();
        }
        updateNavigationBtns();
    }

    /**
     * Hides only the retry page and does not show the WebView again; after an error the content
     * stays hidden until onPageFinishedCallBack calls showDefaultPage.
     */
    private void showLoadingPage() {
        retryLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showDefaultPage() {
        retryLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Each button shows its selected icon when that way of navigating is possible and its normal
     * icon when not.
     */
    public void updateNavigationBtns() {
        if (webView.canGoBack()) {
            evvenia_base_id_image_web_previous.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_base_image_web_previous_sel"));
        } else {
            evvenia_base_id_image_web_previous.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_base_image_web_previous_nor"));
        }

        if (webView.canGoForward()) {
            evvenia_base_id_image_web_next.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_base_image_web_next_sel"));
        } else {
            evvenia_base_id_image_web_next.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_base_image_web_next_nor"));
        }

    }

    private void showErrorPage() {
        retryLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * Turns off the closing animation and then kills the process, so every component in it stops,
     * not only this activity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        killProcessBypid();
    }

    private void killProcessBypid() {
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the transition animation here as well.
        overridePendingTransition(0, 0);
    }

    /**
     * Blanks the page, drops history and clients and sets webView to null; exceptions here are
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView = null;
        } catch (Exception localException) {
        }
    }

    @Override
    public void onClick(View v) {
        // The close button finishes and so ends the process.
        if (v.getId() == evvenia_base_id_image_web_back.getId()) {
            finish();
        } else if (v.getId() == evvenia_base_id_image_web_previous.getId()) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        } else if (v.getId() == evvenia_base_id_image_web_next.getId()) {
            if (webView != null) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        } else if (v.getId() == evvenia_base_id_image_web_refresh.getId()) {
            // Refresh clears the error flag before reloading so an earlier failure does not bring
            // back the retry page.
            pageStatus = 0;
            showLoadingPage();
            webView.reload();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.d(TAG, "uncaughtException");
        finish();
    }
}
