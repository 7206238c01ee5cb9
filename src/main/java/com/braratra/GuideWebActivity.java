/*
 * Hosts a web page inside the game in a CustomWebView, sizing it and showing the back and close
 * bar from the launching intent's extras. The activity is the view's client, so page start and
 * finish toggle the progress view, and a file-chooser request opens the system picker. The
 * picker's answer comes back through onActivityResult. Page downloads go to DownloadManager, whose
 * outcome shows as a toast. The static Instance is set once the page starts loading and cleared on
 * destroy, and the game reaches the page through it with CallJavaScript.
 */
package com.braratra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.quadania.bob.R;

import java.util.List;

/**
 * 游戏内网页：打开 KEY_URL；KEY_SHOW_BOTTOM_LAYOUT 大于 0 时显示底部的返回、关闭按钮；
 * VIEW_WIDTH、VIEW_HEIGHT 大于 0 时为网页的大小（像素），否则铺满。
 * 显示期间 Instance 指向它，游戏借 CallJavaScript 调用网页中的 JS 方法。
 */
public class GuideWebActivity extends Activity implements CustomWebView.CustomWebViewClient,
        DownloadListener, DownloadManager.DownLoadListener {
    public static final String KEY_URL = "key_url";
    public static final String KEY_SHOW_BOTTOM_LAYOUT = "key_show_bottom_layout";
    public static final String VIEW_WIDTH = "view_width";
    public static final String VIEW_HEIGHT = "view_height";

    private static final int REQUEST_CHOOSE_FILE = 1;

    /**
     * Static handle the game uses to reach the page; null before the first onCreate finishes and
     * after the activity it points to is destroyed.
     */
    public static GuideWebActivity Instance;

    private CustomWebView webView;
    private View progress;
    /**
     * Pending file-chooser answers for the old and new WebView callback styles, kept from
     * onFileChooser until onActivityResult replies and clears them.
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> uploadMsgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_web_activity);
        Intent intent = getIntent();
        webView = findViewById(R.id.guide_web_view);
        progress = findViewById(R.id.guide_web_progress);
        // Width and height are overridden only for a positive extra, so a missing extra (0) keeps
        // the layout's size; e.g. view_width 600 with no view_height gives a 600-pixel-wide view
        // of the layout's height.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (intent.getIntExtra(VIEW_WIDTH, 0) > 0) {
            params.width = intent.getIntExtra(VIEW_WIDTH, 0);
        }
        if (intent.getIntExtra(VIEW_HEIGHT, 0) > 0) {
            params.height = intent.getIntExtra(VIEW_HEIGHT, 0);
        }
        // The bar is only made visible for a positive extra; otherwise it keeps the visibility the
        // layout gives it.
        if (intent.getIntExtra(KEY_SHOW_BOTTOM_LAYOUT, 0) > 0) {
            findViewById(R.id.guide_web_bottom_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.guide_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and closes only when there is none; after one
                // link click, the first press returns to the start page and the second closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.guide_web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setCustomWebViewClient(this);
        // 网页中的下载（如保存图片）交给 DownloadManager
        ((WebView) webView.getChildAt(0)).setDownloadListener(this);
        AndroidBug5497Workaround.assistActivity(this);
        webView.loadUrl(intent.getStringExtra(KEY_URL));
        // Assigned last, after the view is set up, so a caller that sees Instance finds webView
        // ready.
        Instance = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here: if a newer activity has already replaced
        // Instance, clearing it would cut the game off from that one.
        if (Instance == this) {
            Instance = null;
        }
        // Instance is cleared first, so it stops pointing here before the view is destroyed.
        webView.destroy();
        super.onDestroy();
    }

    // 调用网页中的 JS 方法
    public void CallJavaScript(String funcName, List<Object> params) {
        // Hands the function name and arguments to the view's javaScript call; it is only usable
        // while the activity is alive, which Instance tracks.
        webView.javaScript(funcName, params);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgAfterLollipop) {
        this.uploadMsg = uploadMsg;
        this.uploadMsgs = uploadMsgAfterLollipop;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, through the system chooser, and the answer returns under
        // REQUEST_CHOOSE_FILE.
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        // A cancelled pick, or a result without data, leaves uri null, which each callback
        // receives as "no file"; a picked image reaches the new-style callback as a one-element
        // array.
        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        // 取消时也要回答网页，否则它不再发起选择
        if (uploadMsgs != null) {
            uploadMsgs.onReceiveValue(uri == null ? null : new Uri[] {uri});
        }
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(uri);
        }
        // Both are cleared so a later result cannot answer the same request twice.
        uploadMsg = null;
        uploadMsgs = null;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is passed on; the user agent, disposition, type and length are ignored, and
        // this activity is the listener for the outcome.
        DownloadManager.getInstance().download(url, this);
    }

    @Override
    public void onDownLoadSucceed(String localPath) {
        Toast.makeText(this, getString(R.string.guide_web_saved, localPath), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownLoadError(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
