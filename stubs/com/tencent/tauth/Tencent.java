// Stand-in for the QQ open SDK (com.tencent.tauth). QQ is "installed" when the package
// com.tencent.mobileqq is. login and the shares hand the request to QQ as an activity started for
// a result (request codes 11101 sign-in, 10103 QQ share, 10104 Qzone) and keep it in requests;
// QQ's answer comes back through the activity's onActivityResult to onActivityResultData: a
// cancelled result is onCancel, extra KEY_ERROR_CODE other than 0 is onError, otherwise onComplete
// with the JSON of extra KEY_RESPONSE.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** Every request handed to QQ, in order: the Intent's action names it, its extras carry the params. */
    public static final List<Intent> requests = Collections.synchronizedList(new ArrayList<Intent>());

    private final String appId;
    private final String authority;

    private Tencent(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    /** No instance without an app id. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId, authority);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        send(activity, "login", params, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", params, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", params, REQUEST_QZONE_SHARE);
    }

    private void send(final Activity activity, String action, Bundle params, final int requestCode) {
        final Intent intent = new Intent(QQ_PACKAGE + "." + action).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", appId).putExtra("file_provider_authority", authority);
        requests.add(intent);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Empty in this stub, whereas in the QQ SDK releaseResource frees what the instance holds.
     */
    public void releaseResource() {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int error = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (error != 0) {
            listener.onError(new UiError(error, data.getStringExtra(KEY_ERROR_MSG), null));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response: " + e.getMessage(), response));
        }
        return true;
    }
}
