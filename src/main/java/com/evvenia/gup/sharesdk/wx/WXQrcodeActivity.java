/*
 * Shows a QR code that a user scans with a phone to authorize, and reports the OAuth outcome by
 * broadcast. onCreate first reads the app id, nonce, signature and timestamp from the launching
 * Intent and starts the DiffDevOAuth request, then builds the view tree in code. The listener
 * later fills imageView and hides loadingBar once the QR image arrives. When authorization ends,
 * the activity finishes and sends a broadcast limited to this package, carrying either a JSON
 * object with the auth code and code 0, or a message with -1 for cancel and -2 for any other
 * error. The cancel button and the back key call the platform's cancel path and close instead, and
 * onDestroy clears the shared OAuth instance.
 */
package com.evvenia.gup.sharesdk.wx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;

import org.json.JSONObject;

/**
 * 微信扫码登陆界面
 */
public class WXQrcodeActivity extends Activity {
    private ImageView imageView;
    private ProgressBar loadingBar;
    private TextView titleText, cancel_btn;
    /**
     * Credentials for the auth call, overwritten by the Intent extras in initData; getStringExtra
     * returns null for a missing key, so these can end up null rather than empty.
     */
    private String appid = "";
    private String noncestr = "";
    private String signature = "";
    private String timestamp = "";

    /**
     * Must run before initView. A null Intent finishes the activity and returns without starting
     * auth, but finish() only schedules closing, so onCreate still goes on to build the views.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            appid = intent.getStringExtra("appId");
            noncestr = intent.getStringExtra("noncestr");
            signature = intent.getStringExtra("signature");
            timestamp = intent.getStringExtra("timestamp");
        }

        // Requests the snsapi_userinfo scope. Results come back through the listener below, and
        // onAuthGotQrcode writes to views that initView creates only after this call returns, so
        // those views must exist by the time the QR image is delivered.
        DiffDevOAuthFactory.getDiffDevOAuth().auth(appid, "snsapi_userinfo", noncestr, timestamp, signature, new OAuthListener() {
            //授权结果，成功失败取消。（错误码）
            @Override
            public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
                // The screen is closed first, whatever the outcome; the broadcasts below are still
                // sent from this same call.
                finish();
                int errCode = 0;
                String errMsg = "";

                // Codes are compared as numbers. On success the auth code is wrapped as {"code":
                // authCode} and sent with CODE 0 (errCode's starting value), returning before the
                // shared error broadcast.
                if (OAuthErrCode.WechatAuth_Err_OK.getCode() == oAuthErrCode.getCode()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", authCode);
                    } catch (Exception e) {
                    }
                    // setPackage limits delivery to receivers in this app's own package.
                    sendBroadcast(new Intent(WXCBBroadcastReceiver.WXCALLBACK_ACTIONNAME)
                            .setPackage(getPackageName())
                            .putExtra(WXCBBroadcastReceiver.JSONDATA, jsonObject.toString())
                            .putExtra(WXCBBroadcastReceiver.CODE, errCode));
                    return;
                } else if (OAuthErrCode.WechatAuth_Err_Cancel.getCode() == oAuthErrCode.getCode()) {
                    errCode = -1;
                    errMsg = "授权取消";
                } else {
                    errCode = -2;
                    errMsg = "授权失败(2)";
                }
                // Cancel and every other error share this broadcast, where JSONDATA holds plain
                // message text rather than JSON.
                sendBroadcast(new Intent(WXCBBroadcastReceiver.WXCALLBACK_ACTIONNAME)
                        .setPackage(getPackageName())
                        .putExtra(WXCBBroadcastReceiver.JSONDATA, errMsg).putExtra(WXCBBroadcastReceiver.CODE, errCode));
            }

            //二维码图片回调，处理二维码图片展示。
            @Override
            public void onAuthGotQrcode(String s, byte[] bytes) {
                // Hides the spinner that sits centred over the image and decodes the raw QR bytes
                // into the 200dp image view.
                loadingBar.setVisibility(View.INVISIBLE);
                imageView.setImageBitmap(ImageUtils.bytes2Bitmap(bytes));
            }

            //二维码扫描后回调。
            @Override
            public void onQrcodeScanned() {
            }
        });
    }

    /**
     * Builds the whole layout in code: a dark 55dp top bar holding the cancel text, a 200dp QR
     * image centred in the root with a 60dp spinner centred over it, and the prompt text placed
     * 20dp below the image.
     */
    @SuppressLint("ResourceType")
    public void initView() {
        RelativeLayout rl_root = new RelativeLayout(this);
        rl_root.setBackgroundColor(Color.parseColor("#EDEDED"));
        RelativeLayout rl_top = new RelativeLayout(this);
        rl_top.setBackgroundColor(Color.parseColor("#2B2B2B"));
        RelativeLayout.LayoutParams rl_top_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_top_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_top_lp.leftMargin = DipUtils.dip2px(10, this);
        cancel_btn = new TextView(this);
        cancel_btn.setTextSize(22);
        cancel_btn.setTextColor(Color.parseColor("#F6F6F6"));
        cancel_btn.setText("取消");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports cancellation through the WX platform instance looked up by name, then
                // closes; this path sends no broadcast of its own.
                MPlatformReflect.getMPlatform(MPlatformWX.NAME).sendCancelMsg();
                finish();
            }
        });
        rl_top.addView(cancel_btn, rl_top_lp);
        rl_root.addView(rl_top, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(55, this)));
        //中间二维码
        RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams(DipUtils.dip2px(200, this), DipUtils.dip2px(200, this));
        iv_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView = new ImageView(this);
        // A fixed id lets titleText's BELOW rule refer to the image; the SuppressLint on this
        // method covers using a literal id.
        imageView.setId(1);
        rl_root.addView(imageView, iv_lp);
        //进度条
        loadingBar = new ProgressBar(this);
        RelativeLayout.LayoutParams loading_lp = new RelativeLayout.LayoutParams(DipUtils.dip2px(60, this), DipUtils.dip2px(60, this));
        loading_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_root.addView(loadingBar, loading_lp);
        //底部文字
        titleText = new TextView(this);
        titleText.setTextSize(24);
        titleText.setText("使用微信扫一扫登录游戏");
        titleText.setTextColor(Color.parseColor("#1B1B1B"));
        RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title_lp.addRule(RelativeLayout.BELOW, imageView.getId());
        title_lp.topMargin = DipUtils.dip2px(20, this);
        title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_root.addView(titleText, title_lp);
        //content
        setContentView(rl_root);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which runs later inside
        // initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any failure during setup closes the screen and only prints the stack trace; no result
        // broadcast is sent on this path.
        try {
            initData();
            initView();
        } catch (Throwable throwable) {
            finish();
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears listeners and detaches the process-wide DiffDevOAuth instance so it keeps no
        // listener that refers to this destroyed activity.
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
        DiffDevOAuthFactory.getDiffDevOAuth().detach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button and consumes the event; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MPlatformReflect.getMPlatform(MPlatformWX.NAME).sendCancelMsg();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
