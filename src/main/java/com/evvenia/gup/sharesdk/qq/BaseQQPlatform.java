/*
 * Connects the QQ SDK client to the plugin's login and share flows and turns SDK callbacks into
 * result messages. loginInner and shareInner each create a new Tencent client in mTencent, using
 * the config key MAppID for login and MAppID_Share for sharing, then start the SDK call with the
 * one iUiListener. handleResult must receive the host activity's results so the SDK can deliver
 * them to that listener. The listener picks its message from the static MPlatform.actionType and
 * from mCallbackType, so both must be set before the SDK call starts. Subclasses supply the
 * concrete share methods, and the two public helpers download an image and store it for them.
 */
package com.evvenia.gup.sharesdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.handler.BaseShareHandler;
import com.evvenia.gup.sharesdk.wb.BitmapUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public abstract class BaseQQPlatform extends MPlatform implements BaseShareHandler {
    private static final String TAG = "BaseQQPlatform";

    /**
     * Shared by login, sharing and handleResult, so what it reports depends on state set before
     * the SDK call, not on which call produced the event.
     */
    protected IUiListener iUiListener = new IUiListener() {
        @Override
        public void onCancel() {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- onCancel type = " + MPlatform.actionType);
            // A login cancel goes out through sendCancelMsg and a QQ or Qzone share cancel as code
            // -1; a cancel under any other action type is dropped.
            switch (MPlatform.actionType) {
                case GAShareType.ACTION_QQ_LOGIN:
                    /** 取消登录 */
                    sendCancelMsg();
                    break;
                case GAShareType.ACTION_QQ_SHARE:
                case GAShareType.ACTION_QZONE_SHARE:
                    MPlatform.marsShareSendMessage(-1, MPlatform.actionType, "取消分享");
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onComplete(Object response) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- onComplete");
            try {
                // A null result counts as a login failure (code -2) only when the action is a
                // login; for a share the method returns without sending a message.
                if (null == response) {
                    if (MPlatform.actionType == GAShareType.ACTION_QQ_LOGIN) {
                        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- ACTION_QQ_LOGIN");
                        sendErrorMsg(-2);
                    }
                    return;
                }
                // The cast expects a JSONObject; any other type throws, and the catch below only
                // logs it, so neither success nor failure is sent.
                JSONObject jo = (JSONObject) response;
                // 0 is set by doShare and shareInner and 1 by doLogin and loginInner; 2, from
                // userInner, matches no case, so such a completion sends nothing.
                switch (mCallbackType) {
                    case 0:
                        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- SHARE_CALLBACK");
                        switch (actionType) {
                            case GAShareType.ACTION_QZONE_SHARE:
                                marsShareSendMessage(0, GAShareType.ACTION_QZONE_SHARE, "QQ空间分享成功");
                                break;
                            case GAShareType.ACTION_QQ_SHARE:
                                marsShareSendMessage(0, GAShareType.ACTION_QQ_SHARE, "QQ分享成功");
                            default:
                                break;
                        }
                        break;
                    case 1:
                        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- LOGIN_CALLBACK");
                        // The login response JSON is passed on as a string in the success message.
                        sendSuccessMsg(jo.toString());
                        break;
                }
            } catch (Exception e) {
                GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- onComplete exception " + e.getMessage());
            }
        }

        @Override
        public void onError(UiError e) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- onError type = " + MPlatform.actionType + ", msg = " + e.errorMessage);
            // Login errors become code -2 without the SDK's text, while share errors become -4
            // carrying UiError.errorMessage.
            switch (MPlatform.actionType) {
                case GAShareType.ACTION_QQ_LOGIN:
                    // 登录失败
                    sendErrorMsg(-2);
                    break;
                case GAShareType.ACTION_QQ_SHARE:
                case GAShareType.ACTION_QZONE_SHARE:
                    MPlatform.marsShareSendMessage(-4, MPlatform.actionType, e.errorMessage);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onWarning(int code) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:iUiListener() -- onWarning");
        }
    };
    protected Tencent mTencent;
    /**
     * Static, so it is shared by all instances and holds whichever ID loginInner or shareInner
     * read last.
     */
    private static String appId;

    /**
     * 将Bitmap保存到指定的external目录下
     */
    public static File saveBitmapToExternal(Bitmap bitmap, File file) {

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The whole JPEG at quality 100 is built in memory before the output file is opened.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 压缩位图
        FileOutputStream fos = null;
        // Returns null when the file can't be opened or written; the finally block closes both
        // streams either way, and failures while closing are only logged.
        try {
            fos = new FileOutputStream(file);
            baos.writeTo(fos);

        } catch (FileNotFoundException e1) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:saveBitmapToExternal FileNotFoundException " + e1.getMessage());
            return null;
        } catch (IOException e1) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:saveBitmapToExternal IOException " + e1.getMessage());
            return null;
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:saveBitmapToExternal finally IOException-1 " + e.getMessage());
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:saveBitmapToExternal finally IOException-2 " + e.getMessage());
                }
            }
        }
        // On success the File passed in is returned, so a non-null result means the bytes were
        // written.
        return file;
    }

    /**
     * Returns null for an empty URL, an I/O error, or when the image is at least 51200 bytes
     * (50 * 1024), which is read no further. It opens a network stream on the calling thread.
     */
    public Bitmap decodeUrl(String imageUrl) {
        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:decodeUrl() -- decodeUrl");
        if (TextUtils.isEmpty(imageUrl)) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:decodeUrl() -- imageUrl null");
            return null;
        }
        InputStream input = null;
        try {
            input = new URL(imageUrl).openStream();
            // available() counts only bytes readable without blocking, so the image is read, no
            // further than the cap, before it is measured.
            byte[] data = BitmapUtil.readUpTo(input, BitmapUtil.MAX_IMAGE_SIZE);
            if (data.length >= BitmapUtil.MAX_IMAGE_SIZE){
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:decodeUrl exception " + e.getMessage());
            return null;
        } finally {
            CloseUtils.closeIO(input);
        }
    }

    @Override
    public String getVersion() {
        return "v3.3.5_6140";
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:handleResult()");
        // Only these three request codes are handed to the SDK, which then calls iUiListener; any
        // other result is ignored here.
        if (10103 == requestCode
                || 10104 == requestCode
                || 11101 == requestCode) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
    }

    @Override
    public int getPlatformId() {
        return 3;
    }

    @Override
    public void loginInner(Activity activity) {
        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:loginInner()");
        try {
            // Login reads the MAppID key, not the share key, and replaces any client that an
            // earlier share created.
            appId = getPlatformConfig("MAppID");
            mTencent = Tencent.createInstance(appId, activity);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:loginInner exception " + e.getMessage());
        }
        // A creation failure above is only logged, and this check turns it into a login error.
        if (null == mTencent) {
            sendErrorMsg(-2);
            return;
        }
        // Set before login starts so that onComplete reports the response as a login success.
        mCallbackType = 1;
        // When SSO login isn't supported, a toast is shown and the flow ends as a cancel, not an
        // error.
        if (!mTencent.isSupportSSOLogin(activity)) {
            Toast.makeText(activity, ResourceUtil.getStringIdForSDKLanguage(activity, "evvenia_shareplugin_string_login_notinstall_qq"), Toast.LENGTH_SHORT).show();
            sendCancelMsg();
            return;
        }
        // The scope string all is passed as is; the result reaches iUiListener once handleResult
        // forwards it.
        mTencent.login(activity, "all", iUiListener);
    }

    @Override
    public void logout() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTencent is null until a login or share creates it, hence the check.
        if (null != mTencent) {
            mTencent.releaseResource();
        }
    }

    @Override
    public void shareInner(final Activity activity, GAShareParams params, int type) {
        GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:shareInner()");
        try {
            appId = getPlatformConfig("MAppID_Share");
            // The share client also gets a file provider authority made of the package name plus
            // .giantfileProvider, which the login client does not get.
            mTencent = Tencent.createInstance(appId, activity, activity.getPackageName()+".giantfileProvider");
            GiantSDKLog.getInstance().d("GiantSDKQQ", "MPlatformQQ:shareInner -- appid_share " + getPlatformConfig("MAppID_Share"));
        } catch (Exception e) {
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:shareInner exception " + e.getMessage());
        }
        if (null == mTencent) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "QQ初始化失败，请检查APPID是否配置");
            GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:shareInner -- QQ init failed, please check params");
            return;
        }
        // The install check is skipped when activity is null; when it fails, only a toast is shown
        // and no share message is sent.
        if (null != activity && !mTencent.isSupportSSOLogin(activity)) {
            Toast.makeText(activity, ResourceUtil.getStringIdForSDKLanguage(activity, "evvenia_shareplugin_string_share_notinstall_qq"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after both checks pass, so an early return leaves the previous callback type in
        // place.
        mCallbackType = 0;
        // Text, image, web page and video go to the subclass's methods, and any other type is
        // reported as -4.
        if (type == GAShareType.GAShareTypeText)
            shareText(activity, params);
        else {
            if (type == GAShareType.GAShareTypeImage)
                shareImage(activity, params);
            else {
                if (type == GAShareType.GAShareTypeWebPage)
                    shareWebPage(activity, params);
                else if (type == GAShareType.GAShareTypeVideo)
                    shareVideo(activity, params);
                else {
                    MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "渠道不支持此类型分享");
                    GiantSDKLog.getInstance().i("GiantSDKQQ", "MPlatformQQ:shareInner -- no support share this type");
                }
            }
        }
    }

    @Override
    public void userInner(Object arg) {
        // onComplete has no case for 2, so completions after this call send no message.
        mCallbackType = 2;
    }
}
