/*
 * Shares content to QQ Zone through the client held in mTencent, with every result going to the
 * shared iUiListener. doShare stores the callback, sets the static MPlatform.actionType to the
 * Qzone share action and resets mCallbackType before handing off to shareInner. Text and image
 * shares post through publishToQzone with req_type 3, video shares through publishToQzone with
 * req_type 4, and web page, app and audio shares through shareToQzone with req_type 1 plus a title
 * and target link. Each path first checks its required fields and, if one is empty, reports code
 * -4 with the current actionType through marsShareSendMessage instead of calling the client.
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
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ImageUtils;
import com.quadania.mobileappsdk.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;

public class MPlatformQzone extends BaseQQPlatform {
    private static final String TAG = "GiantSDKQQ";
    private static final String CLASSTAG = "MPlatformQzone";
    /**
     * Public and not final, and getPlatformName returns it, so reassigning it changes the name
     * every instance reports.
     */
    public static String NAME = "MPlatformQzone";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void doLogin(Activity activity, MShareSDKCallback shareSDKCallback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doLogin()");
        // Only the callback is stored; no login request is sent to the client here.
        setMarsCallback(shareSDKCallback);
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public void doShare(Activity activity, GAShareParams sp, int type, MShareSDKCallback callback) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShare()");
        setMarsCallback(callback);
        // A static field shared by all platforms, so a later doShare on another platform
        // overwrites it; the -4 error reports below read whatever value it holds at that time.
        MPlatform.actionType = GAShareType.ACTION_QZONE_SHARE;
        mCallbackType = 0;
        shareInner(activity, sp, type);
    }

    @Override
    public int getPlatformId() {
        return 4;
    }

    @Override
    public void shareText(final Activity activity, final GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareText()");
        sharePublishSay(activity, sp);
    }

    @Override
    public void shareImage(final Activity activity, GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImage()");
        sharePublishSay(activity, sp);
    }

    @Override
    public void shareWebPage(final Activity activity, GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareWebPage()");
        shareImageText(activity, sp);
    }

    @Override
    public void shareApp(final Activity activity, GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareApp()");
        shareImageText(activity, sp);
    }

    @Override
    public void shareAudio(final Activity activity, GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareAudio()");
        shareImageText(activity, sp);
    }

    @Override
    public void shareVideo(final Activity activity, final GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo()");
        // Only the video URL is required; an empty text is still passed on as the summary.
        if (TextUtils.isEmpty(sp.getVideoUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo -- videoUrl is null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "videoUrl不能为空");
            return;
        }
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo()：" + sp.getVideoUrl());
        // doInBackground always returns null, so onSuccess only logs and cancels the task; the
        // outcome of the share arrives through iUiListener, not here.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {

                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 4);
                bundle.putString("summary", sp.getText());
                // The URL string is passed as the video path unchanged.
                bundle.putString("videoPath", sp.getVideoUrl());
                mTencent.publishToQzone(activity, bundle, iUiListener);
                return null;
            }

            @Override
            public void onSuccess(String result) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareVideo -- onSuccess");
                cancel();
            }
        });
    }

    private void sharePublishSay(final Activity activity, final GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":sharePublishSay()");
        // Text is required for image shares too, because shareText and shareImage both land here.
        if (TextUtils.isEmpty(sp.getText())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":sharePublishSay -- text is null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "text不能为空");
            return;
        }
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {

                final Bundle bundle = new Bundle();
                bundle.putInt("req_type", 3);
                bundle.putString("summary", sp.getText());
                ArrayList<String> imageUrl = new ArrayList<>();
                // An image list is copied whole, and a file's path is added as given. Any other
                // media type leaves the list empty, and the post carries text only.
                if (sp.getObjMediaType() == MediaType.TYPE_IMG_LIST) {
                    imageUrl.addAll(sp.getImgList());
                } else if (sp.getObjMediaType() == MediaType.TYPE_FILE) {
                    imageUrl.add(sp.getFile().getPath());
                } else if (sp.getObjMediaType() == MediaType.TYPE_NET_IMGURL) {
                    // download the network image and store it locally as PNG
                    GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":sharePublishSay -- qqzone pic convert");
                    // The network image is fetched on this background thread, then written as a
                    // PNG under the app's shareData folder with the current time in milliseconds
                    // in its name, so that a local path can go in the list.
                    Bitmap bitmap = decodeUrl(sp.getNetImgUrl());
                    File file = new File(activity.getExternalFilesDir("shareData"), "/" + "convertQzone" + System.currentTimeMillis() + ".png");
                    if (!file.getParentFile().exists()) {
                        // A failed mkdirs is only logged; the save below then decides whether a
                        // path gets added.
                        if (!file.getParentFile().mkdirs()) {
                            Log.e(TAG, "android qqzone create dirs fail");
                        }
                    }
                    // If decoding gives null or the save fails, no path is added and the post goes
                    // out without the image.
                    if (bitmap != null && ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG)) {
                        imageUrl.add(file.getAbsolutePath());
                    }
                }

                // The list is put even when it is empty.
                bundle.putStringArrayList("imageUrl", imageUrl);
                mTencent.publishToQzone(activity, bundle, iUiListener);
                return null;
            }

            @Override
            public void onSuccess(String result) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":sharePublishSay -- onSuccess");
                cancel();

            }
        });
    }

    private void shareImageText(final Activity activity, final GAShareParams sp) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImageText()");

        // Title and target link must both be present; an empty text still goes in as the summary.
        if (TextUtils.isEmpty(sp.getTitle()) || TextUtils.isEmpty(sp.getTargetUrl())) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":shareImageText -- Title or targetUrl is null");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "targetUrl、title不能为空");
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", sp.getTitle());
        bundle.putString("targetUrl", sp.getTargetUrl());
        bundle.putString("summary", sp.getText());

        ArrayList<String> imageUrl = new ArrayList<>();
        // A network image URL is passed on as is, not downloaded as in sharePublishSay. A file is
        // added only when it exists. An image list gives no image here.
        if (sp.getObjMediaType() == MediaType.TYPE_NET_IMGURL) {
            imageUrl.add(sp.getNetImgUrl());
        } else if (sp.getObjMediaType() == MediaType.TYPE_FILE && FileUtils.isFileExists(sp.getFile())) {
            imageUrl.add(sp.getFile().toString());
        }
        bundle.putStringArrayList("imageUrl", imageUrl);
        // Unlike the publish paths, this runs on the calling thread with no background task.
        doShareToQzone(activity, bundle);
    }

    /**
     * Sends the bundle without checking any of its fields.
     */
    public void doShareToQzone(final Activity activity, final Bundle bundle) {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":doShareToQzone()");
        mTencent.shareToQzone(activity, bundle, iUiListener);
    }
}
