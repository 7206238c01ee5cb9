/*
 * Sends shares to QQ friends by filling an SDK Bundle and handing it to the shared client. doShare
 * and doLogin store the callback, set the static action type and mCallbackType, then enter the
 * base class, whose shareInner creates mTencent and calls back into shareText, shareImage,
 * shareWebPage or shareVideo. Each of these checks its inputs, writes a req_type with title, link,
 * summary and image keys, adds extras from setExtraParams, and ends in doShareToQQ, so the outcome
 * comes back through iUiListener. Only shareImage runs as a background task, because it may first
 * download and save an image.
 */
package com.evvenia.gup.sharesdk.qq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.sharesdk.InnerShareParams.MediaType;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;

public class MPlatformQQ extends BaseQQPlatform {

    private static final String CLASSTAG = "MPlatformQQ";

    private static final String TAG = "GiantSDKQQ";
    public static String NAME = "MPlatformQQ";
    /**
     * Only an Integer 2 under QQ_EXT_INT sets cflag to 2, and other numbers are ignored; a value
     * of another type fails the cast and throws. QQ_APP_NAME is copied with toString, so any
     * object type works there.
     */
    private void setExtraParams(GAShareParams params, Bundle bundle){
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:setExtraParams()");
        if (params.getExtraMap() != null){
            if (params.getExtraMap().get("QQ_EXT_INT") != null && 2 == ((Integer) params.getExtraMap().get("QQ_EXT_INT")).intValue()){
                bundle.putInt("cflag", 2);
            }
            if (params.getExtraMap().get("QQ_APP_NAME") != null){
                bundle.putString("appName", params.getExtraMap().get("QQ_APP_NAME").toString());
            }
        }
    }

    @Override
    public String getPlatformName() {

        return NAME;
    }

    @Override
    public MPlatformQQ getPlatformType() {

        return this;
    }

    @Override
    public int getPlatformId() {
        return 3;
    }

    /**
     * Text and web page shares both arrive here with req_type 1; a missing title or targetUrl is
     * reported as -4 before anything is sent.
     */
    private void shareImageText(final Activity activity, final GAShareParams params) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImageText()");
        if (TextUtils.isEmpty(params.getTitle()) || TextUtils.isEmpty(params.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImageText -- Title or targetUrl is null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "targetUrl、title不能为空");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", params.getTitle());// 标题
        bundle.putString("targetUrl", params.getTargetUrl());// 跳转url
        bundle.putString("summary", params.getText());// 描述
        // A network image goes under imageUrl as given. A file image goes under imageLocalUrl only
        // if the file exists, so a missing file still shares without a picture, while a null File
        // stops with -4. Other media types add no image.
        if (params.getObjMediaType() == MediaType.TYPE_NET_IMGURL){
            bundle.putString("imageUrl", params.getNetImgUrl());// 网络图片
        }else if (params.getObjMediaType() == MediaType.TYPE_FILE){
            if (null == params.getFile()) {
                bundle.putString("imageLocalUrl", null);
                MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "图片解析不成功，请检查图片路径");
                return;
            }
            if (params.getFile().exists()){
                bundle.putString("imageLocalUrl", params.getFile().getAbsolutePath());
                GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImageText -- path = "+params.getFile().getAbsolutePath());
            }

        }

        setExtraParams(params, bundle);

        doShareToQQ(activity, bundle);
    }

    @Override
    public void shareApp(Activity activity, GAShareParams params) {
        // Only logs; no bundle is sent and no result message is produced.
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareApp()");
    }

    @Override
    public void shareAudio(Activity activity, GAShareParams params) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareAudio()");
        // Uses req_type 2 without checking title or targetUrl. For a file image, the local path,
        // or null when the file is absent, goes under imageUrl rather than imageLocalUrl.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 2);
        bundle.putString("title", params.getTitle()); // 标题
        bundle.putString("targetUrl", params.getTargetUrl()); // 跳转url
        if (params.getObjMediaType() == MediaType.TYPE_NET_IMGURL){
            bundle.putString("imageUrl", params.getNetImgUrl());// 网络图片
        }else if (params.getObjMediaType() == MediaType.TYPE_FILE){
            String path = null;
            if (null != params.getFile() && params.getFile().exists()) {
                path = params.getFile().getAbsolutePath();
            }
            bundle.putString("imageUrl", path);
        }
        bundle.putString("summary", params.getText());
        setExtraParams(params, bundle);
        doShareToQQ(activity, bundle);
    }

    /**
     * shareInner already stops on a null client, but this method is public, so it repeats the
     * check and reports -4 itself.
     */
    public void doShareToQQ(final Activity activity, final Bundle bundle) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:doShareToQQ()");
        if (mTencent == null) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:doShareToQQ -- mTencent null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "QQ初始化失败，请检查APPID是否配置");
            return;
        }
        mTencent.shareToQQ(activity, bundle, iUiListener);
    }

    @Override
    public void shareImage(final Activity activity, final GAShareParams params) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImage()");
        // Runs on a CPU pool because a network image is downloaded and written to disk first, so
        // doShareToQQ is called from that background thread.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {
                Bundle bundle = new Bundle();
                // req_type 5 takes only a local image path, so network images are first converted
                // to a local file.
                bundle.putInt("req_type", 5);
                String path = null;
                if (params.getObjMediaType() == MediaType.TYPE_FILE) {
                    if (null != params.getFile() && params.getFile().exists()) {
                        path = params.getFile().getAbsolutePath();
                    }
                    GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImage -- img local share -- " + path);
                    // If the file is absent, path stays null and the bundle is sent without
                    // imageLocalUrl.
                    if (!TextUtils.isEmpty(path)) {
                        bundle.putString("imageLocalUrl", path);
                    }
                } else if (params.getObjMediaType() == MediaType.TYPE_NET_IMGURL) {
                    GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImage -- qq pic convert");
                    // decodeUrl returns null for an empty URL, a failed read or an image at or
                    // above its size cap; each of these leaves the bundle without an image, and
                    // the share is still sent.
                    Bitmap bitmap = decodeUrl(params.getNetImgUrl());
                    // The name comes from the current time in milliseconds under the app's
                    // shareData external files directory, so each conversion writes its own file.
                    // A failed mkdirs is only logged, and saving then returns null.
                    File convertFile = new File(activity.getExternalFilesDir("shareData"), "/" + "convertQQ" + System.currentTimeMillis() + ".png");
                    if (!convertFile.getParentFile().exists() && !convertFile.getParentFile().mkdirs()) {
                        Log.e(TAG, "android qq create dirs fail");
                    }
                    if (bitmap != null) {
                        File file = saveBitmapToExternal(bitmap, convertFile);
                        if (file != null && file.exists()) {
                            path = convertFile.getAbsolutePath();
                            bundle.putString("imageLocalUrl", path);
                        }
                    }
                }

                setExtraParams(params, bundle);

                doShareToQQ(activity, bundle);
                return null;
            }

            @Override
            public void onSuccess(String result) {
                GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImage -- onSuccess");
                // The task's result is always null because doInBackground returns nothing, and the
                // task is cancelled once it finishes.
                cancel();
            }
        });

    }

    @Override
    public void shareText(Activity activity, GAShareParams params) {
        // Text shares reuse the image-text path, so they also need a title and targetUrl.
        shareImageText(activity, params);
    }

    @Override
    public void shareVideo(Activity activity, GAShareParams params) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareVideo()");
        // The video URL is required and becomes targetUrl in a req_type 1 bundle; the image
        // handling below follows the same rules as shareImageText.
        if (TextUtils.isEmpty(params.getVideoUrl())) {
            GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareVideo -- videoUrl is null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "videoUrl不能为空");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", params.getTitle());// 标题
        bundle.putString("targetUrl", params.getVideoUrl());// 视频url
        bundle.putString("summary", params.getText());// 描述

        if (params.getObjMediaType() == MediaType.TYPE_NET_IMGURL){
            bundle.putString("imageUrl", params.getNetImgUrl());// 网络图片
        }else if (params.getObjMediaType() == MediaType.TYPE_FILE){
            if (null == params.getFile()) {
                bundle.putString("imageLocalUrl", null);
                MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "图片解析不成功，请检查图片路径");
                return;
            }
            if (params.getFile().exists()){
                bundle.putString("imageLocalUrl", params.getFile().getAbsolutePath());
                GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareImageText -- path = "+params.getFile().getAbsolutePath());
            }

        }

        setExtraParams(params, bundle);
        doShareToQQ(activity, bundle);
    }

    @Override
    public void shareWebPage(Activity activity, GAShareParams params) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:shareWebPage()");
        shareImageText(activity, params);
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:doLogin()");
        // The callback, action type and callback type are set before loginInner so that
        // iUiListener reports a login; loginInner sets mCallbackType to 1 again.
        super.setMarsCallback(callback);
        actionType = GAShareType.ACTION_QQ_LOGIN;
        mCallbackType = 1;
        super.loginInner(activity);
    }

    @Override
    public void doShare(Activity activity, GAShareParams params, int type, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, "MPlatformQQ:doShare()");
        super.setMarsCallback(callback);
        // actionType is fixed to ACTION_QQ_SHARE, so each result from this class is reported as a
        // QQ share, not a Qzone one.
        actionType = GAShareType.ACTION_QQ_SHARE;
        mCallbackType = 0;
        super.shareInner(activity, params, type);
    }
}
