/*
 * Starts Douyin authorization and video sharing for a caller activity, through one shared
 * instance. Both entry points initialize the SDK on first use and create a DouYinOpenApi for the
 * given activity. Each builds a request whose callerLocalEntry names DouYinEntryActivity, so the
 * result comes back there, and then sends that request.
 */
package com.quadania.bob.social.douyinapi;

import android.app.Activity;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quadania.bob.CallUnityHelper;
import com.quadania.bob.social.FileProviderUtil;

import java.util.ArrayList;

public class DouyinManager {

    private Activity activity;

    private static DouyinManager instance = null;

    /**
     * Set once initSdk has called DouYinOpenApiFactory.init, so later requests skip initialization
     * for as long as this instance lives.
     */
    Boolean sdkInitialized = false;

    private void initSdk(){
        if (!sdkInitialized) {
            DouYinOpenConfig config = new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY");
            DouYinOpenApiFactory.init(config);
            sdkInitialized = true;
        }
    }

    private DouyinManager() {

    }

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static DouyinManager getInstance() {
        if (instance == null) {
            instance = new DouyinManager();
        }
        return instance;
    }

    public void AppAuth(Activity _ac) {
        activity = _ac;
        initSdk();
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request authRequest = new Authorization.Request();
        // 发起授权请求
        authRequest.scope = "user_info,video.data";
        // Two scopes are requested in one comma-separated string.
        authRequest.callerLocalEntry = "com.quadania.bob.social.douyinapi.DouYinEntryActivity";
        douYinOpenApi.authorize(authRequest);
    }

    public void ShareVideo(Activity _ac, String paths[], String hashtags[], String openId) {
        activity = _ac;
        initSdk();
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        //判断是否安装了抖音，判断当前版本是否支持
        if (!douYinOpenApi.isAppSupportShare()) {
            // When sharing is unsupported, the user sees a toast and Unity gets an error on the
            // AppAuthDouYinResult channel; no share request is sent.
            Toast.makeText(_ac, "分享失败！请确认手机已经安装了抖音app", Toast.LENGTH_SHORT).show();
            CallUnityHelper.getInstance().CallBack("AppAuthDouYinResult","error:抖音授权失败,不支持分享");
            return;
        }
        Share.Request request = new Share.Request();
        ArrayList<String> videoPaths = new ArrayList<>();
        // Each path is rewritten by FileProviderUtil.generateFileUriPath using this api before
        // sharing; a null array throws, and an empty array gives an empty list.
        for (int i = 0; i < paths.length; i++) {
            videoPaths.add(FileProviderUtil.generateFileUriPath(activity, paths[i], douYinOpenApi));
        }
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < hashtags.length; i++) {
            tags.add(hashtags[i]);
        }
        VideoObject videoObject = new VideoObject();

        videoObject.mVideoPaths = videoPaths;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        request.mHashTagList = tags;
        request.callerLocalEntry = "com.quadania.bob.social.douyinapi.DouYinEntryActivity";

        // The caller's openId is carried in the request's mState field.
        request.mState = openId;
        douYinOpenApi.share(request);
    }
}
