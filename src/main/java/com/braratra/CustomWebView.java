/*
 * Wraps a WebView that fills this RelativeLayout and forwards page start, page finish and
 * file-chooser events to an optional CustomWebViewClient set by the host. Navigation methods
 * delegate to the inner WebView. loadUrl can attach a JavaScript bridge object, and its page's
 * host then becomes the only web host whose links stay inside the view. Links to other hosts or
 * with other schemes are handed to the system as view intents. javaScript builds a javascript: URL
 * that calls a page function with comma-joined arguments.
 */
package com.braratra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.List;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "ResourceAsColor" })
public class CustomWebView extends RelativeLayout {

	private WebView webView = null;
	// Optional: every callback checks it for null, so events are dropped until
	// setCustomWebViewClient is called.
	private CustomWebViewClient customClient;
	// 加了 JS 对象的网页的域名：只有它的链接留在 WebView 中
	private String bridgeHost = null;

	public CustomWebView(Context context) {
		super(context);
		initWebView(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		initWebView(context);
	}

	// Every constructor calls this, so the inner WebView, its listeners and its settings exist as
	// soon as the layout is built.
	private void initWebView(Context context) {
		webView = new WebView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		this.addView(webView);
		// 去掉长按事件
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true; // 不响应此事件
			}
		});
		// 处理网页中选择文件的请求
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning true claims the request, so the host's client is then responsible for
				// answering filePathCallback.
				if (customClient != null) {
			    	customClient.onFileChooser(null, filePathCallback);
				}
				return true;
			}

			// These overloads carry no @Override; they pass the single-Uri callback as the first
			// argument and null as the second, the reverse of onShowFileChooser.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				if (customClient != null) {
			    	customClient.onFileChooser(uploadMsg, null);
				}
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				if (customClient != null) {
			    	customClient.onFileChooser(uploadMsg, null);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				if (customClient != null) {
			    	customClient.onFileChooser(uploadMsg, null);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Re-enables images that start switched off before KitKat, so on those versions
				// images load only after the page text has finished.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
				if (customClient != null) {
					customClient.onPageFinished(view, url);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (customClient != null) {
					customClient.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An http or https link stays in this view when no bridge is attached, or when its
				// host equals bridgeHost ignoring case. After loadUrl with a bridge object, a link
				// to any other web host falls through to the external intent below.
				if ((url.startsWith("http:") || url.startsWith("https:"))
						&& (bridgeHost == null || bridgeHost.equalsIgnoreCase(Uri.parse(url).getHost()))) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				//其他网站（有 JS 对象时）与其他自定义的scheme
				try {
					// Any other scheme, or a foreign web host while a bridge is attached, goes to
					// whichever app handles ACTION_VIEW. If none can, the exception is swallowed,
					// and returning true still keeps the WebView from loading the URL.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					return true;
				} catch (Exception e) {
					return true;//没有安装该app时，自己处理，不跳转
				}
			}
		});
		// 监听回退事件
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				// Back is consumed only while the WebView has history; returning false lets the
				// key reach the activity.
				if (i == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack(); // goBack()表示返回webView的上一页面
					return true;
				}
				return false;
			}
		});
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//是否需要手势来播放媒体？如果不需要手势就可以自动播放。默认值true，这里设为false
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		// 设置WebView属性，能够执行JavaScript脚本
		settings.setJavaScriptEnabled(true);
		// 设置编码的格式
		settings.setDefaultTextEncodingName("utf-8");
		// 设置DOM Storage缓存
		settings.setDomStorageEnabled(true);
		// 启用数据库
		settings.setDatabaseEnabled(true);
		// 设置数据库路径
		settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true); //设置自动加载图片
		}else {
			settings.setLoadsImagesAutomatically(false); //页面加载完成后再加载图片
		}
		webView.setDrawingCacheEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		//禁用缩放
		webView.getSettings().setSupportZoom(false);
		//字体不随系统字体大小的改变而变化
		webView.getSettings().setTextZoom(100);
		//长按交由默认处理
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	public boolean canGoForward() {
		if (webView != null) {
			return webView.canGoForward();
		}
		return false;
	}

	public boolean canGoBack() {
		if (webView != null) {
			return webView.canGoBack();
		}
		return false;
	}

	// Removes the WebView from this layout before destroying it.
	public void destroy() {
		if (webView != null) {
			this.removeView(webView);
			webView.destroy();
		}
	}

	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	public void goForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	// Each parameter is appended through its string form with no quoting, so string arguments must
	// already carry their JavaScript quotes. For example, "show" with [1, "'a'"] yields
	// javascript: show(1,'a'). The trailing comma is trimmed, and a null or empty list gives
	// show().
	public void javaScript(String methods, List<Object> params) {
		StringBuffer param = new StringBuffer();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				param.append(params.get(i));
				param.append(",");
			}
			if (param.length() > 0) {
				param.delete(param.length() - 1, param.length());
			}
		}
		String url = "javascript: " + methods + "(" + param.toString() + ")";
		webView.loadUrl(url);
	}

	@SuppressLint({ "JavascriptInterface" })
	public void loadUrl(String url) {
		this.loadUrl(url, null);
	}

	@SuppressLint({ "JavascriptInterface" })
	public void loadUrl(String url, Object object) {
		this.requestFocus();
		if (object != null) {
			// 添加一个对象, 让JS可以访问该对象的方法, 参数名可以根据业务需要自己定义
			webView.addJavascriptInterface(object, "jsObj");
			bridgeHost = Uri.parse(url).getHost();
		}
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	public void setCustomWebViewClient(
			CustomWebViewClient customClient) {
		this.customClient = customClient;
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	// Receives events from the inner WebView. In onFileChooser exactly one callback is non-null:
	// the first for the single-Uri overloads, the second for onShowFileChooser.
	public interface CustomWebViewClient {
		public void onPageFinished(WebView view, String url);
		public void onPageStarted(WebView view, String url, Bitmap favicon);
    	public void onFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgAfterLollipop);
    }
}
