// Stand-in for the Douyin open SDK (com.bytedance.sdk.open). Douyin is "installed" when the
// package com.ss.android.ugc.aweme is; only then do authorize and share hand the request to Douyin
// (an activity started with the request's callerLocalEntry) and keep it in requests. Douyin's
// answer is an Intent to the callerLocalEntry activity, whose handleIntent reads the extras
// KEY_TYPE (2 sign-in, 4 share), KEY_ERROR_CODE, KEY_ERROR_MSG, KEY_AUTH_CODE,
// KEY_GRANTED_PERMISSIONS into onResp, or calls onErrorIntent for an Intent without them.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";
    public static final String KEY_AUTH_CODE = "_bytedance_params_authcode";
    public static final String KEY_GRANTED_PERMISSIONS = "_bytedance_params_granted_permission";

    /** Every request handed to Douyin, in order. */
    public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static DouYinOpenConfig config;

    private DouYinOpenApiFactory() {
    }

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null && openConfig.clientKey != null && !openConfig.clientKey.isEmpty();
    }

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity);
    }

    private static final class Api implements DouYinOpenApi {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        private boolean installed() {
            try {
                activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        private boolean send(BaseReq request, String action) {
            if (config == null || request == null || !installed()) {
                return false;
            }
            requests.add(request);
            activity.startActivity(new Intent(DOUYIN_PACKAGE + "." + action).setPackage(DOUYIN_PACKAGE)
                    .putExtra("client_key", config.clientKey).putExtra("caller_local_entry", request.callerLocalEntry));
            return true;
        }

        @Override
        public boolean authorize(Authorization.Request request) {
            return send(request, "authorize");
        }

        @Override
        public boolean isAppSupportShare() {
            return installed();
        }

        @Override
        public boolean isShareSupportFileProvider() {
            return installed();
        }

        @Override
        public boolean share(Share.Request request) {
            return send(request, "share");
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            int type = extras == null ? 0 : extras.getInt(KEY_TYPE, 0);
            BaseResp resp;
            if (type == 2) {
                Authorization.Response auth = new Authorization.Response();
                auth.authCode = extras.getString(KEY_AUTH_CODE);
                auth.grantedPermissions = extras.getString(KEY_GRANTED_PERMISSIONS);
                resp = auth;
            } else if (type == 4) {
                resp = new Share.Response();
            } else {
                handler.onErrorIntent(intent);
                return false;
            }
            resp.errorCode = extras.getInt(KEY_ERROR_CODE, 0);
            resp.errorMsg = extras.getString(KEY_ERROR_MSG);
            handler.onResp(resp);
            return true;
        }
    }
}
