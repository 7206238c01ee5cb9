/*
 * Connects the host share SDK to the Weibo SDK for login and sharing. doLogin and doShare store
 * the caller's callback and action type, build an AuthInfo from the configured MAppID, and
 * register mWBAPI. Once registration succeeds they run loginInner or shareInner. shareInner picks
 * a builder by share type on a background task, and for valid input each builder fills a
 * WeiboMultiMessage and passes it to allInOneShare, which sends it through mWBAPI. The host must
 * forward activity results to handleResult, which reads them according to the actionType left by
 * the latest doLogin or doShare.
 */
package com.evvenia.gup.sharesdk.wb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.sharesdk.InnerShareParams.MediaType;
import com.quadania.mobileappsdk.utils.CloseUtils;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Weibo login and share platform. The first doLogin or doShare creates and registers mWBAPI, and
 * later calls reuse it; a failed registration clears it, so the next call registers again.
 * actionType records the last action started (8 login, 9 share) so handleResult knows how to read
 * the returned intent.
 */
public class MPlatformWB extends MPlatform implements BaseShareHandler {
    private static final String TAG = "GiantSDKWB";
    private static final String CLASSTAG = MPlatformWB.class.getSimpleName();

    /**
     * Returned by getPlatformName; it is public, static and not final, so other code can reassign
     * it.
     */
    public static String NAME = "MPlatformWB";

    /**
     * The redirect URL and scope are passed unchanged to every AuthInfo that doLogin and doShare
     * build.
     */
    public static final String DEFAULT_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String DEFAULT_SCOPE =  "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    /**
     * These are keys looked up in shareParams.getExtraMap() by allInOneShare; a non-empty sgName
     * value is what adds super-topic data to a share.
     */
    public static final String SGNAME = "sgName";
    public static final String SECNAME = "secName";
    public static final String SGEXTPARAM = "sgExtParam";

    /**
     * loginInner and allInOneShare call this field without a null check, so they rely on doLogin
     * or doShare having created and registered it first.
     */
    private IWBAPI mWBAPI;

    public MPlatformWB() {
    }

    @Override
    public int getPlatformId() {
        return 5;
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return "11.12.0";
    }

    @Override
    public void userInner(Object argument) {
    }

    @Override
    public void shareInner(final Activity activity, final GAShareParams shareParams, final int type) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner()");
        ThreadUtils.SimpleTask task = new ThreadUtils.SimpleTask<Void>() {

            @Override
            public Void doInBackground() {
                if (type == GAShareType.GAShareTypeText) {
                    shareText(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeImage) {
                    shareImage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeWebPage) {
                    shareWebPage(activity, shareParams);
                } else if (type == GAShareType.GAShareTypeVideo) {
                    shareVideo(activity, shareParams);
                } else {
                    // An unsupported share type is reported with code -4 under whatever actionType
                    // is current; doShare has set it to ACTION_WB_SHARE just before.
                    marsShareSendMessage(-4, actionType, "渠道不支持此类型分享");
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner -- no support share this type");
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareInner -- success");
            }
        };
        ThreadUtils.executeByCpu(task);
    }

    @Override
    public void shareText(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        if (!TextUtils.isEmpty(shareParams.getTitle()) && !TextUtils.isEmpty(shareParams.getTargetUrl())){
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = shareParams.getText();
            textObject.title = shareParams.getTitle();
            textObject.actionUrl = shareParams.getTargetUrl();
            weiboMessage.textObject = textObject;
            allInOneShare(activity,weiboMessage,shareParams);
        }else {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
        }
    }

    @Override
    public void shareImage(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImage()");
        if (!TextUtils.isEmpty(shareParams.getTitle()) && !TextUtils.isEmpty(shareParams.getTargetUrl())){
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = shareParams.getText();
            textObject.title = shareParams.getTitle();
            textObject.actionUrl = shareParams.getTargetUrl();
            weiboMessage.textObject = textObject;
            // 多图分享
            if (shareParams.getObjMediaType() == MediaType.TYPE_IMG_LIST){
                try {
                    MultiImageObject multiImageObject = new MultiImageObject();
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (checkAndroidNotBelowN(activity)) {
                        // N 及以上需通过 FileProvider 提供文件
                        List<String> tmpList = shareParams.getImgList();
                        for (int i = 0; i < tmpList.size(); i++) {
                            File temp = new File(tmpList.get(i));
                            // The name combines the current milliseconds with the loop index, so
                            // copies made in the same millisecond stay distinct. For example, i =
                            // 0 and i = 1 give convertSina<ms>_0.png and convertSina<ms>_1.png.
                            File convertPath = new File(activity.getExternalFilesDir("shareData"), "/convertSina" + System.currentTimeMillis() + "_" + i + ".png");
                            if(!convertPath.getParentFile().exists()){
                                boolean isDir = convertPath.getParentFile().mkdirs();
                                if(!isDir){
                                    Log.e(TAG,"android q create dirs fail");
                                }
                            }
                            // The replace listener answers false whenever FileUtils asks it.
                            FileUtils.copyFile(temp, convertPath, new FileUtils.OnReplaceListener() {
                                @Override
                                public boolean onReplace() {
                                    return false;
                                }
                            });
                            // getFileUri returns null when the copy produced no file, and that
                            // null is still added to the list.
                            uris.add(getFileUri(activity,convertPath));
                        }
                    } else {
                        List<String> tmpList = shareParams.getImgList();
                        for (int i = 0; i < tmpList.size(); i++) {
                            uris.add(Uri.fromFile(new File(tmpList.get(i))));
                        }
                    }
                    multiImageObject.imageList = uris;
                    weiboMessage.multiImageObject = multiImageObject;
                    allInOneShare(activity,weiboMessage,shareParams);
                }catch (Exception e){
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImage exception "+ e.getMessage());
                }
            }else {
                ImageObject imageObject = new ImageObject();
                if (shareParams.getObjMediaType() == MediaType.TYPE_FILE){
                    // The file is read through ImageUtils.getBitmap with 1920 and 1080 passed as
                    // its size arguments.
                    Bitmap scaledBitmap = ImageUtils.getBitmap(shareParams.getFile(),1920,1080);
                    imageObject.setImageData(scaledBitmap);
                }else if (shareParams.getObjMediaType() == MediaType.TYPE_NET_IMGURL){
                    Bitmap scaledBitmap =  decodeUrl(shareParams.getNetImgUrl());
                    // decodeUrl returns null for an empty URL, a read or decode error, or an image
                    // of 50 KB or more. In that case the share still goes ahead with an empty
                    // ImageObject.
                    if (scaledBitmap != null){
                        imageObject.setImageData(scaledBitmap);
                    }
                }
                weiboMessage.imageObject = imageObject;
                allInOneShare(activity,weiboMessage,shareParams);
            }
        }else {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
        }
    }

    @Override
    public void shareWebPage(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage()");
        if (!TextUtils.isEmpty(shareParams.getTitle()) && !TextUtils.isEmpty(shareParams.getTargetUrl())){
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.title = shareParams.getTitle();
            mediaObject.description = shareParams.getText();
            mediaObject.actionUrl = shareParams.getTargetUrl();
            mediaObject.thumbData = SinaUtils.buildThumbData(shareParams);
            TextObject textObject = new TextObject();
            textObject.text = shareParams.getTitle();
            weiboMessage.textObject = textObject;
            weiboMessage.mediaObject = mediaObject;
            allInOneShare(activity,weiboMessage,shareParams);
        }else {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText -- Title or targetUrl is null");
            marsShareSendMessage(-4, actionType, "targetUrl、title不能为空");
        }
    }

    /**
     * Each of the three optional extras is read with toString(), and an absent key leaves "". If
     * reading throws, values already read are kept and the rest stay "". A SuperGroupObject is
     * attached only when sgName is non-empty. For example, extras {sgName: "X"} give sgName "X"
     * with secName and sgExtParam "".
     */
    private void allInOneShare(Activity activity,WeiboMultiMessage weiboMessage,GAShareParams shareParams){
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":allInOneShare()");

        String sgName= "";
        String secName = "";
        String sgExtParam = "";

        try {
            if (shareParams.getExtraMap() != null){
                if (shareParams.getExtraMap().get(SGNAME) != null){
                    sgName = shareParams.getExtraMap().get(SGNAME).toString();
                }
                if (shareParams.getExtraMap().get(SECNAME) != null){
                    secName = shareParams.getExtraMap().get(SECNAME).toString();
                }
                if (shareParams.getExtraMap().get(SGEXTPARAM) != null){
                    sgExtParam = shareParams.getExtraMap().get(SGEXTPARAM).toString();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // 指定超话时附带超话信息
        if (!TextUtils.isEmpty(sgName)){
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = sgName;
            superGroupObject.secName = secName;
            superGroupObject.sgExtParam = sgExtParam;
            weiboMessage.superGroupObject = superGroupObject;
        }
        // This is the point where every share builder's message leaves for Weibo; the result
        // arrives later through handleResult.
        mWBAPI.shareMessage(activity,weiboMessage, false);
    }

    @Override
    public void shareVideo(Activity activity, GAShareParams shareParams) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo()");
        if (TextUtils.isEmpty(shareParams.getVideoUrl())){
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo -- videoUrl is null");
            marsShareSendMessage(-4, actionType, "videoUrl不能为空");
        }else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            VideoSourceObject videoSourceObject = new VideoSourceObject();
            videoSourceObject.videoPath = Uri.fromFile(new File(shareParams.getVideoUrl()));
            TextObject textObject = new TextObject();
            textObject.text = shareParams.getText();
            textObject.title = shareParams.getTitle();
            weiboMessage.videoSourceObject = videoSourceObject;
            weiboMessage.textObject = textObject;
            allInOneShare(activity,weiboMessage,shareParams);
        }
    }


    @Override
    public void shareApp(Activity activity, GAShareParams shareParams) {

    }

    @Override
    public void shareAudio(Activity activity, GAShareParams shareParams) {

    }

    @Override
    public void loginInner(final Activity activity) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner()");
        mWBAPI.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(final Oauth2AccessToken token) {
                try {
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner -- onSuccess");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("openid", token.getUid());
                    jsonObject.put("token", token.getAccessToken());
                    jsonObject.put("refresh_token", token.getRefreshToken());
                    sendSuccessMsg(jsonObject.toString());
                }catch (Exception e){
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner exception "+ e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // 如果该回调被调用了，说明用户中途关闭了授权
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner -- cancel");
                sendCancelMsg();
            }

            @Override
            public void onError(UiError error) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":loginInner -- onFailure "+error.errorCode+"..."+error.errorMessage+"..."+error.errorDetail);
                sendErrorMsg(-2);
            }
        });
    }

    @Override
    public void logout() {

    }

    /**
     * The result depends only on the running API level (N is API 24); the context argument is not
     * read.
     */
    public boolean checkAndroidNotBelowN(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The authority is the package name plus ".giantfileProvider", so the app manifest must
     * declare a FileProvider with that exact authority. A null or missing file yields null.
     */
    public Uri getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".giantfileProvider", file);
        }
        return null;
    }

    @Override
    public void doLogin(final Activity activity, MShareSDKCallback listener) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin()");
        setMarsCallback(listener);
        actionType = GAShareType.ACTION_WB_LOGIN;
        mCallbackType = 1;
        try {
            // 获取平台分配的相关参数并初始化微博
            if (mWBAPI == null){
                String appKey = getPlatformConfig("MAppID");
                AuthInfo authInfo = new AuthInfo(activity, appKey, DEFAULT_REDIRECT_URL, DEFAULT_SCOPE);
                // The API object is created with the application context, while registerApp and
                // the later authorize call receive the activity.
                mWBAPI = WBAPIFactory.createWBAPI(activity.getApplicationContext());
                mWBAPI.registerApp(activity, authInfo, new SdkListener() {
                    @Override
                    public void onInitSuccess() {
                        loginInner(activity);
                        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":onInitSuccess()");
                    }

                    @Override
                    public void onInitFailure(Exception e) {
                        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":onInitFailure()" + e.getMessage());
                        mWBAPI = null;
                        sendErrorMsg(-2);
                    }
                });
            }else {
                // Once registered, later logins skip setup and start authorization at once.
                loginInner(activity);
            }
        }catch (Exception e){
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin exception "+ e.getMessage());
        }
    }

    @Override
    public void doShare(final Activity activity, final GAShareParams shareParams, final int type, MShareSDKCallback listener) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare()");
        setMarsCallback(listener);
        actionType = GAShareType.ACTION_WB_SHARE;
        mCallbackType = 0;
        try {
            // 获取平台分配的相关参数并初始化微博
            if (mWBAPI == null){
                String appKey = getPlatformConfig("MAppID");
                AuthInfo authInfo = new AuthInfo(activity, appKey, DEFAULT_REDIRECT_URL, DEFAULT_SCOPE);
                mWBAPI = WBAPIFactory.createWBAPI(activity.getApplicationContext());
                mWBAPI.registerApp(activity, authInfo, new SdkListener() {
                    @Override
                    public void onInitSuccess() {
                        shareInner(activity,shareParams,type);
                        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":onInitSuccess()");
                    }

                    @Override
                    public void onInitFailure(Exception e) {
                        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":onInitFailure()"+ e.getMessage());
                        mWBAPI = null;
                        marsShareSendMessage(-4, GAShareType.ACTION_WB_SHARE, "微博初始化失败，请检查APPID是否配置");
                    }
                });
            }else {
                shareInner(activity,shareParams,type);
            }
        }catch (Exception e){
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare exception "+ e.getMessage());
        }
    }


    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult()");
        try {
            if (actionType == GAShareType.ACTION_WB_SHARE){
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult -- ACTION_WB_SHARE");
                if (mWBAPI !=null){
                    mWBAPI.doResultIntent(data, new WbShareCallback() {
                        @Override
                        public void onComplete() {
                            marsShareSendMessage(0,GAShareType.ACTION_WB_SHARE,"微博分享成功");
                        }

                        @Override
                        public void onError(UiError uiError) {
                            marsShareSendMessage(-4,GAShareType.ACTION_WB_SHARE,"微博分享失败"+uiError.errorCode+"..."+uiError.errorMessage);
                        }

                        @Override
                        public void onCancel() {
                            marsShareSendMessage(-1,GAShareType.ACTION_WB_SHARE,"微博分享取消");
                        }
                    });
                }
            }else if (actionType == GAShareType.ACTION_WB_LOGIN){
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult -- ACTION_WB_LOGIN");
                if (mWBAPI !=null){
                    // The activity passed here comes from IZTLibBase rather than from this
                    // method's arguments.
                    mWBAPI.authorizeCallback(IZTLibBase.getInstance().getActivity(), requestCode, resultCode, data);
                }
            }
        }catch (Exception e){
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":handleResult exception "+ e.getMessage());
        }
    }

    /**
     * Opens a blocking network stream, so it must run off the main thread; shareImage reaches it
     * inside shareInner's background task. The stream is closed in finally on every path,
     * including early returns.
     */
    public Bitmap decodeUrl(String url) {
        if (TextUtils.isEmpty(url)){
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl -- imageUrl null");
            return null;
        }
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            // Returns null when the image is 51200 bytes (50 KB) or more, read no further than
            // that: available() counts only the bytes already received.
            byte[] data = BitmapUtil.readUpTo(in, BitmapUtil.MAX_IMAGE_SIZE);
            // The size check works on the capped read. For example, 51200 bytes read returns null,
            // while 51199 bytes is decoded.
            if (data.length >= BitmapUtil.MAX_IMAGE_SIZE) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":decodeUrl exception "+ e.getMessage());
        }finally {
            CloseUtils.closeIO(in);
        }
        return null;
    }
}
