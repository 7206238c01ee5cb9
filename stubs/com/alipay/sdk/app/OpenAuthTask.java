// Stand-in for Alipay's OpenAuthTask (account authorisation): Alipay and its server are not here, so the stand-in
// keeps each request and answers through the callback as the service would for the account a run signs in with
// (OpenAuthTask.account): none gives NOT_INSTALLED; a request URL without app_id or scope gives SYS_ERR; otherwise OK
// with a fresh one-time auth_code issued for that account and app. Answers on the main looper.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int SYS_ERR = 4000;
    public static final int NOT_INSTALLED = 4001;

    /** The Alipay user id signed in on this device; null when there is no Alipay to sign in with. A run sets it. */
    public static volatile String account;
    /** Every request as taken, in order. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Each auth code handed out, with the account and the app id it was issued for. */
    public static final Map<String, String[]> issuedCodes = new ConcurrentHashMap<String, String[]>();

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bizResult);
    }

    public static class Request {
        public final String scheme;
        public final BizType bizType;
        public final Map<String, String> params;

        Request(String scheme, BizType bizType, Map<String, String> params) {
            this.scheme = scheme;
            this.bizType = bizType;
            this.params = params;
        }
    }

    public OpenAuthTask(Activity activity) {
    }

    /**
     * The activity and showLoading are not used: no Alipay app or page opens, and no loading
     * indicator shows as it does in Alipay's SDK.
     */
    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        requests.add(new Request(scheme, bizType, new HashMap<String, String>(params)));
        String user = account;
        String url = params.get("url");
        Uri uri = url == null ? Uri.EMPTY : Uri.parse(url);
        String appId = uri.getQueryParameter("app_id");
        String scope = uri.getQueryParameter("scope");
        if (user == null) {
            answer(callback, NOT_INSTALLED, "支付宝未安装", null);
        } else if (appId == null || appId.isEmpty() || scope == null || scope.isEmpty()) {
            answer(callback, SYS_ERR, "参数错误", null);
        } else {
            String code = UUID.randomUUID().toString().replace("-", "");
            issuedCodes.put(code, new String[] {user, appId});
            Bundle result = new Bundle();
            result.putString("auth_code", code);
            result.putString("app_id", appId);
            result.putString("scope", scope);
            result.putString("state", uri.getQueryParameter("state"));
            answer(callback, OK, "处理成功", result);
        }
    }

    private static void answer(Callback callback, int code, String memo, Bundle result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, memo, result));
    }
}
