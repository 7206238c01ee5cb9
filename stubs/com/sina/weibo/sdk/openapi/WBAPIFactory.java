// Stand-in for the Weibo SDK (com.sina.weibo.sdk). registerApp accepts any non-empty app key.
// authorize and shareMessage hand the request to Weibo as an activity started for a result
// (REQUEST_AUTH, REQUEST_SHARE) and keep it in requests (the AuthInfo of a sign-in, the
// WeiboMultiMessage of a share). Weibo's answer comes back through the activity's onActivityResult:
// authorizeCallback reads a cancelled result as onCancel, extra KEY_ERROR_CODE other than 0 as
// onError, otherwise a token from extras KEY_UID, KEY_ACCESS_TOKEN, KEY_REFRESH_TOKEN;
// doResultIntent reads extra KEY_SHARE_RESULT (RESULT_SHARE_OK, _CANCEL, _FAIL; no data: cancel).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_AUTH = 32973;
    public static final int REQUEST_SHARE = 10001;
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_ERROR_CODE = "_weibo_resp_errcode";
    public static final String KEY_ERROR_MSG = "_weibo_resp_errstr";
    public static final String KEY_SHARE_RESULT = "_weibo_share_result";
    public static final int RESULT_SHARE_OK = 0;
    public static final int RESULT_SHARE_CANCEL = 1;
    public static final int RESULT_SHARE_FAIL = 2;

    /** Every request handed to Weibo, in order: an AuthInfo (sign-in) or a WeiboMultiMessage (share). */
    public static final List<Object> requests = Collections.synchronizedList(new ArrayList<Object>());

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new Api();
    }

    private static final class Api implements IWBAPI {
        private AuthInfo authInfo;
        private WbAuthListener authListener;

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
                listener.onInitFailure(new IllegalArgumentException("app key is empty"));
                return;
            }
            this.authInfo = authInfo;
            listener.onInitSuccess();
        }

        @Override
        public void authorize(Activity activity, WbAuthListener listener) {
            // The sign-in always goes to the Weibo app, while the SDK signs in through a web page
            // when the app is missing.
            authListener = listener;
            requests.add(authInfo);
            start(activity, new Intent(WEIBO_PACKAGE + ".authorize").putExtra("appKey", authInfo.getAppKey())
                    .putExtra("redirectUri", authInfo.getRedirectUrl()).putExtra("scope", authInfo.getScope()), REQUEST_AUTH);
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            WbAuthListener listener = authListener;
            if (requestCode != REQUEST_AUTH || listener == null) {
                return;
            }
            authListener = null;
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                listener.onCancel();
            } else if (data.getIntExtra(KEY_ERROR_CODE, 0) != 0) {
                listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, 0), data.getStringExtra(KEY_ERROR_MSG), null));
            } else {
                listener.onComplete(new Oauth2AccessToken(data.getStringExtra(KEY_UID),
                        data.getStringExtra(KEY_ACCESS_TOKEN), data.getStringExtra(KEY_REFRESH_TOKEN)));
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            // clientOnly is ignored and every share goes to the Weibo app, while in the SDK false
            // lets a share go through a web page when the app is missing.
            requests.add(message);
            start(activity, new Intent(WEIBO_PACKAGE + ".share").putExtra("appKey", authInfo.getAppKey()), REQUEST_SHARE);
        }

        private static void start(final Activity activity, Intent intent, final int requestCode) {
            final Intent request = intent.setPackage(WEIBO_PACKAGE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(request, requestCode);
                }
            });
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            int result = data == null ? RESULT_SHARE_CANCEL : data.getIntExtra(KEY_SHARE_RESULT, RESULT_SHARE_FAIL);
            if (result == RESULT_SHARE_OK) {
                callback.onComplete();
            } else if (result == RESULT_SHARE_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1), data.getStringExtra(KEY_ERROR_MSG), null));
            }
        }
    }
}
