/*
 * Runs Kuaishou login and single-video sharing for Unity through one shared instance. AppAuth
 * initializes the auth SDK and sends a code-mode login, and loginListener forwards its outcome to
 * Unity. ShareVideo builds the open API on its first call, then sends a publish request whose
 * result reaches the listener added in registerEventListener. Both paths fill the shared platforms
 * list with the same two app identifiers and store the latest caller in activity, which
 * loginListener and KwaiActivityFinisher read.
 */
package com.quadania.bob.social.kwaiapi;

import android.app.Activity;
import android.widget.Toast;

import com.kwai.auth.ILoginListener;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.quadania.bob.CallUnityHelper;
import com.quadania.bob.LogHelper;
import com.quadania.bob.social.FileProviderUtil;

import java.io.File;
import java.util.ArrayList;

public class KwaiManager {

    /**
     * Package-visible so that KwaiActivityFinisher can finish it; each AppAuth or ShareVideo call
     * overwrites it.
     */
    Activity activity;

    private final ArrayList<String> platforms = new ArrayList<>(2);
    private IKwaiOpenAPI openApi;
    /**
     * Guards the one-time setup in ShareVideo; openApi is built with the activity from that first
     * call and reused afterwards.
     */
    private boolean apiReady;

    class ShareParam {
        public File albumFile;
        public File privateFile;
        public boolean isUserPrivateFile;

        public ShareParam(File albumFile, File privateFile, boolean isUserPrivateFile) {
            this.albumFile = albumFile;
            this.privateFile = privateFile;
            this.isUserPrivateFile = isUserPrivateFile;
        }
    }

    private static KwaiManager instance = null;

    private KwaiManager() {

    }

    private void registerEventListener() {
        // Only errorCode 100 reaches Unity, as ShareKuaiShouResult; any other code is logged and
        // then returns, so Unity gets no callback for it.
        openApi.addKwaiAPIEventListerer((BaseResp resp) -> {
            String result = "";
            if (resp != null) {
                LogHelper.logD("kuaishou errorCode=" + resp.errorCode + ", errorMsg=" + resp.errorMsg + ", cmd="
                        + resp.getCommand() + ", transaction=" + resp.transaction + ", platform=" + resp.platform);
                // 100: share succeeded
                if (resp.errorCode != 100) {
                    return;
                }
                CallUnityHelper.getInstance().CallBack("ShareKuaiShouResult", "");
                result="kuaishou 分享成功";
            } else {
                // A null response is only logged.
                result = "kuaishou CallBackResult: resp is null";
            }
            LogHelper.logD(result);
        });
    }

    private void configureOpenSdk() {
        // Builds a fixed config and applies it to openApi, so this must run after openApi is
        // assigned.
        OpenSdkConfig config = new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(true)
                .setGoToMargetAppVersionNotSupport(true)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false)
                .build();
        openApi.setOpenSdkConfig(config);
    }

    public static KwaiManager getInstance() {
        if (instance == null) {
            instance = new KwaiManager();
        }
        return instance;
    }
    /**
     * Each outcome sends one AppAuthKuaiShouResult callback: the authorization code on success, or
     * text that starts with error: on failure or cancel.
     */
    final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onSuccess(InternalResponse response) {
            LogHelper.logD("kuaishou Code received");
            CallUnityHelper.getInstance().CallBack("AppAuthKuaiShouResult", response.getCode());
        }

        @Override
        public void onFailed(String state, final int code, final String errMsg) {
            LogHelper.logD("kuaishou code error is " + code + " and msg is " + errMsg);
            // Code -1005 also shows an install prompt, using the activity stored by the most
            // recent AppAuth or ShareVideo call.
            if (code == -1005) {
                Toast.makeText(activity,"请先安装快手",Toast.LENGTH_SHORT).show();
            }
            CallUnityHelper.getInstance().CallBack("AppAuthKuaiShouResult", "error:" + code + " errMsg:" + errMsg);
        }

        @Override
        public void onCancel() {
            LogHelper.logD("kuaishou login is canceled");
            CallUnityHelper.getInstance().CallBack("AppAuthKuaiShouResult", "error:login is canceled");
        }

    };

    public void AppAuth(Activity _ac) {
        activity = _ac;
        // 初始化SDK
        KwaiAuthAPI.init(activity.getApplication());
        // 设置可以唤起快手
        platforms.clear();
        // The list is cleared first, so repeated calls keep exactly these two entries instead of
        // adding duplicates.
        platforms.add("kwai_app");
        platforms.add("nebula_app");
        KwaiAuthRequest kwaiAuthRequest = new KwaiAuthRequest.Builder()
                .setState("1234") // 参数设置
                .setAuthMode("code")// 设置 code 授权模式
                .setLoginType(1) // 设置试图登陆快手类型（当前：快手）
                .setPlatformArray(platforms.toArray(new String[platforms.size()]))
                .build();

        // activity must be set before this call, because the toast in loginListener uses it.
        KwaiAuthAPI.getInstance().sendRequest(activity,kwaiAuthRequest, loginListener);
    }
    public void ShareVideo(Activity _ac, String paths[], String hashtags[]) {
        activity = _ac;

        // Runs once per instance; a later call with a different activity still reuses the first
        // openApi and its listener.
        if (!apiReady) {
            openApi = new KwaiOpenAPI(activity);
            // 配置 sdk 功能
            configureOpenSdk();
            // 对分享结果的回调
            registerEventListener();
            // 设置可以唤起快手
            platforms.clear();
            platforms.add("kwai_app");
            platforms.add("nebula_app");

            // 做一些自己的操作，防止重复初始化
            apiReady = true;
        }

        SingleVideoPublish.Req req = new SingleVideoPublish.Req();
        // The session id comes from openApi, which ties this request to the instance set up above.
        req.sessionId = openApi.getOpenAPISessionId();
        req.transaction = "SingleVideoPublish";
        req.setPlatformArray(platforms.toArray(new String[platforms.size()]));
        req.mediaInfo = new PostShareMediaInfo();

        ArrayList<String> videoPaths = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            // Each path goes through FileProviderUtil.generateFileUriPath together with req and
            // openApi; an empty array gives no media assets.
            videoPaths.add(FileProviderUtil.generateFileUriPath(activity, paths[i], req, openApi));
        }
        StringBuilder hashTags=new StringBuilder();
        // Tags are joined with nothing between them except each leading #, so ["a", "b"] becomes
        // "#a#b".
        for (int i = 0; i < hashtags.length; i++) {
            hashTags.append("#");
            hashTags.append(hashtags[i]);
        }

        // 发布视频
        req.mediaInfo.mMultiMediaAssets = videoPaths;

        // 话题
        req.mediaInfo.mTag = hashTags.toString();


            // 如果快手不支持内部回调接口。是否降级uri调起快手分享，true为不降级，false为降级。
            req.mediaInfo.mDisableFallback = false;


        // 调起快手分享
        openApi.sendReq(req, activity);
    }


}
