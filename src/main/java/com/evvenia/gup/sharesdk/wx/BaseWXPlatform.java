/*
 * Runs WeChat login and sharing through the WeChat open SDK. loginInner registers the login app
 * id, installs a WXCBBroadcastReceiver on the application context for the callback broadcast, and
 * then either sends an OAuth request or fetches a QR-code ticket when WeChat is absent. shareInner
 * builds a client with the share app id and routes by share type to builders that check
 * GAShareParams, fill a WXMediaMessage and send a SendMessageToWX request whose scene comes from
 * the subclass. Most builders work on a CPU worker and post the send back to the activity's UI
 * thread. The api, activity and receiver fields are shared across calls and released by onDestroy.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.sharesdk.InnerShareParams.MediaType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;

/**
 * WeChat login and share plugin. api and activity are replaced on every loginInner or shareInner
 * call, and onDestroy releases whichever pair was set last. Subclasses pick the share scene
 * through getScene.
 */
public abstract class BaseWXPlatform extends MPlatform implements BaseShareHandler {
    /**
     * Tag used by every log line in this class.
     */
    private static final String TAG = "GiantSDKWX";
    private static final String CLASSTAG = BaseWXPlatform.class.getSimpleName();

    /**
     * Limits for turning a non-file image into imageData through WXUtils.buildThumbData: 10 * 1024
     * * 1024 = 10485760 bytes at most, with a 600 by 800 target size.
     */
    private static final int IMAGE_MAX = 10 * 1024 * 1024;
    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 800;

    /**
     * Client for the WeChat app, null until the first login or share call. Login builds it with
     * MAppID and sharing with MAppID_Share, so after a share it holds the share client and after a
     * login the login client.
     */
    private IWXAPI api;
    /**
     * Last Activity given to loginInner or shareInner. getFileUri reads its package name, and
     * onDestroy uses it to reach the application context and then clears it.
     */
    private Activity activity = null;
    /**
     * Receiver for the WXCALLBACK broadcast; only loginInner creates it, so a share-only session
     * never has one.
     */
    WXCBBroadcastReceiver broadcastReceiver;

    @Override
    public void loginInner(Activity context) {
        GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:loginInner()");
        this.activity = context;
        // mCallbackType marks the running flow: 1 for login here, 0 for share and 2 for the
        // user-info path.
        mCallbackType = 1;
        api = WXAPIFactory.createWXAPI(context, getPlatformConfig("MAppID"));
        api.registerApp(getPlatformConfig("MAppID"));
        // The receiver lives on the application context, and an earlier login's receiver goes
        // before a new one comes, so one receiver answers and onDestroy finds it.
        if (broadcastReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered by onDestroy
            }
        }
        try {
            broadcastReceiver = new WXCBBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WXCBBroadcastReceiver.WXCALLBACK_ACTIONNAME);
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching the receiver;
            // ContextCompat applies the right form of this restriction on each Android version.
            ContextCompat.registerReceiver(context.getApplicationContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            // A registration failure is only logged and the login still proceeds.
            GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:loginInner exception " + e.getMessage());
        }
        if (api != null && !api.isWXAppInstalled()) { //未安装微信时使用二维码登录
            // The QR fallback gets the same MAppID value as the client, so both login routes use
            // one app id.
            WXQrcodeUtils.getTicket(context, getPlatformConfig("MAppID"));
        } else {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "marssdk_wx_login";
            // sendReq returns false when the request could not be handed to WeChat; that is only
            // logged, and no failure result is sent from here.
            if (!api.sendReq(req)) {//now send request to wechat err
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:loginInner -- Wx login sendReq fail ");
            }
        }
    }

    @Override
    public void shareInner(Activity context, GAShareParams gaShareParams, int objType) {
        // If createWXAPI throws, api keeps its earlier value, possibly null; if only registerApp
        // throws, the new client stays in place.
        try {
            this.activity = context;
            api = WXAPIFactory.createWXAPI(context, getPlatformConfig("MAppID_Share"));
            api.registerApp(getPlatformConfig("MAppID_Share"));
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareInner exception Wx shareInner createWXAPI" +
                    " registerApp Exception " + e.getMessage());
        }

        mCallbackType = 0;

        // The toast text is looked up for the SDK language, and the method returns without sending
        // any share result.
        if (api != null && !api.isWXAppInstalled()) { //未安装微信时提示
            Toast.makeText(context, ResourceUtil.getStringIdForSDKLanguage(context, "evvenia_shareplugin_string_share_notinstall_wx"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Five share types are routed here; any other value gets a -4 result through
        // marsShareSendMessage with a message saying the channel does not support it.
        if (objType == GAShareType.GAShareTypeText) {
            shareText(context, gaShareParams);
        } else if (objType == GAShareType.GAShareTypeImage) {
            shareImage(context, gaShareParams);
        } else if (objType == GAShareType.GAShareTypeWebPage) {
            shareWebPage(context, gaShareParams);
        } else if (objType == GAShareType.GAShareTypeVideo) {
            shareVideo(context, gaShareParams);
        } else if (objType == GAShareType.GAShareTypeMiniProgram) {
            shareApp(context, gaShareParams);
        } else {
            MPlatform.marsShareSendMessage(-4, actionType, "渠道不支持此类型分享");
            GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareInner no support share this type");
        }
    }

    @Override
    public void userInner(Object object) {
        //获取用户资料
        mCallbackType = 2;
    }

    @Override
    public void logout() {
        GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:logout -- logout,wx cache clear success");
    }

    @Override
    public void handleResult(int requestCode, int resultCode, final Intent data) {
        // Results for this platform arrive through the WXCALLBACK broadcast handled by
        // WXCBBroadcastReceiver, so this method only logs.
        GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:handleResult()");
    }

    @Override
    public String getVersion() {
        return "v5.1.4";
    }

    @Override
    public void shareText(final Activity activity, final GAShareParams gaShareParams) {

        // Both title and text must be non-empty; if either is empty the result is -4, yet only the
        // text goes into the message, as both the text object and the description.
        if (TextUtils.isEmpty(gaShareParams.getTitle()) || TextUtils.isEmpty(gaShareParams.getText())) {
            GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareText WeChat text sharing title or description can not be empty");
            MPlatform.marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
            return;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = gaShareParams.getText();
        // 初始化一个WXMediaMessage对象，填写描述
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = gaShareParams.getText();
        // 发送请求消息到微信
        if (!WXUtils.checkMsgArgs(msg)) {
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = getScene();
        // Text sharing builds and sends the request entirely on the calling thread, unlike the
        // other builders.
        api.sendReq(req);
    }

    @Override
    public void shareImage(final Activity activity, final GAShareParams gaShareParams) {
        // The image payload is built on a CPU worker because buildWXImageObject may copy a file or
        // encode image bytes; only the send itself is posted back to the UI thread.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {
                // A media type of -1 is taken as no image at all and answered with a -4 result.
                if (gaShareParams.getObjMediaType() == -1) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareImage WeChat image sharing pictures can not be empty");
                    MPlatform.marsShareSendMessage(-4, actionType, "image不能为空");
                    return null;
                }
                // 初始化WXImageObject和WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage();
                if (!TextUtils.isEmpty(gaShareParams.getTitle())) {
                    msg.title = gaShareParams.getTitle();
                }
                if (!TextUtils.isEmpty(gaShareParams.getText())) {
                    msg.description = gaShareParams.getText();
                }
                WXImageObject imgObj = buildWXImageObject(gaShareParams, activity.getApplicationContext());

                // 检查图片参数，通过时才设置到消息体中
                if (WXUtils.checkImageArgs(imgObj)) {
                    msg.mediaObject = imgObj;
                }
                // The thumbnail comes from the one-argument buildThumbData, separate from the
                // larger image bytes built in buildWXImageObject.
                msg.thumbData = WXUtils.buildThumbData(gaShareParams);
                if (!WXUtils.checkMsgArgs(msg)) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareImage checkMsgArgs null");
                    return null;
                }

                // doInBackground does not wait for the posted send, so the success log below does
                // not show that WeChat accepted the request.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 发送请求消息到微信
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        req.scene = getScene();

                        api.sendReq(req);
                    }
                });
                return "ok";
            }

            @Override
            public void onSuccess(String result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareImage success");
            }
        });

    }

    @Override
    public void shareWebPage(final Activity activity, final GAShareParams gaShareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // A webpage share needs only a target URL; a missing one gives a -4 result, while
                // title, text and thumbnail are optional.
                if (TextUtils.isEmpty(gaShareParams.getTargetUrl())) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareWebPage WeChat image sharing pictures can not be empty");
                    MPlatform.marsShareSendMessage(-4, actionType, "targetUrl不能为空");
                    return null;
                }
                //使用WXWebpageObject的对象初始化一个WXMediaMessage对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = gaShareParams.getTargetUrl();

                WXMediaMessage msg = new WXMediaMessage(webpage);
                // The title is always set here, falling back to an empty string, whereas the other
                // builders leave it unset when blank.
                msg.title = TextUtils.isEmpty(gaShareParams.getTitle()) ? "" : gaShareParams.getTitle();
                if (!TextUtils.isEmpty(gaShareParams.getText())) {
                    msg.description = gaShareParams.getText();
                }
                msg.thumbData = WXUtils.buildThumbData(gaShareParams);
                if (!WXUtils.checkMsgArgs(msg)) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareWebPage checkMsgArgs null");
                    return null;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = getScene();
                        api.sendReq(req);
                    }
                });
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareWebPage success");
            }
        });


    }

    @Override
    public void shareApp(final Activity activity, final GAShareParams gaShareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // The mini program needs both a userName entry in the extra map and a target URL,
                // which becomes the webpage fallback; when either is missing the task only logs
                // and sends no result.
                if (TextUtils.isEmpty((String) gaShareParams.getExtraMap().get("userName")) || TextUtils.isEmpty(gaShareParams.getTargetUrl())) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareApp WeChat mini app sharing mini_app_id or mini_app_path and mini_app_webpage can not be empty");
                    return null;
                }
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                if (!TextUtils.isEmpty(gaShareParams.getTargetUrl())) {
                    miniProgramObj.webpageUrl = gaShareParams.getTargetUrl();
                }
                // Extra-map values are cast to String, so a value of another type throws
                // ClassCastException inside the task.
                miniProgramObj.userName = (String) gaShareParams.getExtraMap().get("userName");     // 小程序原始id
                miniProgramObj.path = (String) gaShareParams.getExtraMap().get("path");            //小程序页面路径 直接写路径
                // type must be a decimal string: "2" is parsed to 2, while a non-numeric value
                // throws NumberFormatException.
                if (gaShareParams.getExtraMap().get("type") != null) { // 小程序版本
                    miniProgramObj.miniprogramType = Integer.valueOf((String) gaShareParams.getExtraMap().get("type"));
                }
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                if (!TextUtils.isEmpty(gaShareParams.getTitle())) {
                    msg.title = gaShareParams.getTitle();
                }
                if (!TextUtils.isEmpty(gaShareParams.getText())) {
                    msg.description = gaShareParams.getText();
                }
                msg.thumbData = WXUtils.buildThumbData(gaShareParams);
                if (!WXUtils.checkMsgArgs(msg)) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareApp checkMsgArgs null");
                    return null;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("miniProgram");
                req.message = msg;
                // The mini program always goes to a chat session, whatever getScene returns.
                // It is sent directly from the worker thread.
                req.scene = SendMessageToWX.Req.WXSceneSession;//微信好友
                api.sendReq(req);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareApp success");
            }
        });

    }

    @Override
    public void shareVideo(final Activity activity, final GAShareParams gaShareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // A video share needs a non-empty videoUrl; both failures below only log and send
                // no result.
                if (TextUtils.isEmpty(gaShareParams.getVideoUrl())) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareVideo WeChat video sharing url can not be empty");
                    return null;
                }

                // The whole string must match Patterns.WEB_URL, so a value with spaces, such as
                // "my video", fails even though it is non-empty.
                if (!Patterns.WEB_URL.matcher(gaShareParams.getVideoUrl()).matches()) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareVideo WeChat video sharing url isn't legal");
                    return null;
                }

                WXVideoObject video = new WXVideoObject();
                video.videoUrl = gaShareParams.getVideoUrl();

                WXMediaMessage msg = new WXMediaMessage(video);
                if (!TextUtils.isEmpty(gaShareParams.getTitle())) {
                    msg.title = gaShareParams.getTitle();
                }
                if (!TextUtils.isEmpty(gaShareParams.getText())) {
                    msg.description = gaShareParams.getText();
                }
                msg.thumbData = WXUtils.buildThumbData(gaShareParams);
                if (!WXUtils.checkMsgArgs(msg)) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareVideo checkMsgArgs null");
                    return null;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("video");
                        req.message = msg;
                        req.scene = getScene();
                        api.sendReq(req);
                    }
                });
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareVideo success");
            }
        });
    }

    @Override
    public void shareAudio(final Activity activity, final GAShareParams gaShareParams) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                // Audio takes the music URL from getTargetUrl, not from getVideoUrl.
                if (TextUtils.isEmpty(gaShareParams.getTargetUrl())) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareAudio WeChat audio sharing url can not be empty");
                    return null;
                }

                WXMusicObject audio = new WXMusicObject();
                audio.musicUrl = gaShareParams.getTargetUrl();

                final WXMediaMessage msg = new WXMediaMessage(audio);
                msg.mediaObject = audio;
                if (!TextUtils.isEmpty(gaShareParams.getTitle())) {
                    msg.title = gaShareParams.getTitle();
                }
                if (!TextUtils.isEmpty(gaShareParams.getText())) {
                    msg.description = gaShareParams.getText();
                }
                msg.thumbData = WXUtils.buildThumbData(gaShareParams);
                if (!WXUtils.checkMsgArgs(msg)) {
                    GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareAudio checkMsgArgs null");
                    return null;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("music");
                        req.message = msg;
                        req.scene = getScene();
                        api.sendReq(req);
                    }
                });
                return null;
            }


            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, "BaseWXPlatform:shareAudio success");
            }
        });

    }

    /**
     * Scene used for text, image, webpage, video and audio requests; shareApp ignores it and
     * always sends to a chat session.
     */
    abstract int getScene();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.detach();
        }
        try {
            // The receiver is unregistered from the application context, where it was registered,
            // only while an activity is known, and activity is cleared afterwards so a second call
            // does nothing. unregisterReceiver throws IllegalArgumentException for a receiver that
            // is not registered, which the catch absorbs.
            if (broadcastReceiver != null && activity != null) {
                // Unregistering here releases only the receiver created by the most recent login.
                activity.getApplicationContext().unregisterReceiver(broadcastReceiver);
                activity = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * build transaction
     */
    private static String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, so "img" at 1234 ms gives
        // "img1234" and a null type gives "1234". Two calls with the same type in the same
        // millisecond get equal ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds the image payload: a file becomes a content URI or raw path, and anything else
     * becomes encoded bytes. Null params give an empty object.
     */
    protected WXImageObject buildWXImageObject(final GAShareParams gaShareParams, Context context) {// 初始化WXImageObject
        WXImageObject wxImageObject = new WXImageObject();
        if (gaShareParams == null) {
            return wxImageObject;
        }
        //媒体类型为文件时
        if (gaShareParams.getObjMediaType() == MediaType.TYPE_FILE) {
            // The copy and FileProvider route is used only when the installed WeChat reports an
            // API level at least as high as the threshold in checkVersionValid and the system is
            // Android N or newer.
            if (checkVersionValid(context) && checkAndroidNotBelowN()) {
                try {
                    // The copy goes into the app's external files dir under shareData with a
                    // millisecond-stamped name, so each share writes a new file, and nothing here
                    // removes older copies.
                    File shareDestFile = new File(context.getExternalFilesDir("shareData"),
                            "/convertWX" + System.currentTimeMillis() + ".png");

                    // A failed mkdirs is only logged; any exception from the copy is then absorbed
                    // by the catch below, which leads to the raw-path fallback.
                    if (!shareDestFile.getParentFile().exists() && !shareDestFile.getParentFile().mkdirs()) {
                        Log.e(TAG, "android q create dirs fail");
                    }

                    FileUtils.copyFile(gaShareParams.getFile(), shareDestFile, new FileUtils.OnReplaceListener() {
                        @Override
                        public boolean onReplace() {
                            return false;
                        }
                    });

                    // The content URI string is what WeChat reads, and returning here keeps the
                    // raw path below from overwriting it.
                    wxImageObject.setImagePath(getFileUri(context, shareDestFile));
                    return wxImageObject;
                } catch (Throwable throwable) {
                    /*ignore*/
                }
            }
            //不满足条件或复制失败时直接使用文件路径
            wxImageObject.setImagePath(gaShareParams.getFile().getPath());
        } else {
            //其他情况压缩为图片数据,最大限制10MB
            wxImageObject.imageData = WXUtils.buildThumbData(gaShareParams, IMAGE_MAX, IMAGE_WIDTH, IMAGE_HEIGHT, false);
        }
        return wxImageObject;
    }

    /**
     * 检查微信支持的API版本是否满足要求
     */
    public boolean checkVersionValid(Context context) {
        // getWXAppSupportAPI reports the API level of the installed WeChat app. api must already
        // be set by loginInner or shareInner before this is called.
        return api.getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * 检查系统版本是否不低于Android N
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 通过FileProvider生成文件的contentUri，并授予微信读取权限；
     * 文件不存在时返回null。
     */
    public String getFileUri(Context context, File shareDestFile) {
        if (shareDestFile != null && shareDestFile.exists()) {
            // The authority is the activity's package name plus ".giantfileProvider", so the
            // manifest must declare a FileProvider with that authority covering the shareData
            // path; otherwise getUriForFile throws IllegalArgumentException, which the caller's
            // catch absorbs. The activity field must be set.
            Uri contentUri = FileProvider.getUriForFile(context, activity.getPackageName() + ".giantfileProvider",
                    shareDestFile);
            // Grants the WeChat package read access to this single URI, because the copied file
            // sits in app-specific storage it could not otherwise open.
            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri.toString();
        } else {
            return null;
        }
    }

}
