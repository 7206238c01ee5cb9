/*
 * Routes each outcome through deliver so the main-thread setting applies to every hook; the
 * default hooks only log.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the whole body: a 2xx status gives onSuccess with the raw body and the body's "code"
 * (0 when absent) as errorCode; another status gives onServerFailure(status, body); a failed
 * call or read gives onNetFailure.
 */
@Keep
public class ZTDefaultAsynCallback<T extends ZTHttpBaseBean> extends ZTAsynCallback {

    @Override
    public void onResponse(Call call, Response response) {
        final int status = response.code();
        final String body;
        try {
            body = response.body().string();
        } catch (IOException e) {
            // A read failure goes through onFailure, so it reaches onNetFailure like a failed
            // call.
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        // isSuccessful uses only the stored status, so it still works after close; only 200 to 299
        // counts as success.
        if (!response.isSuccessful()) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    onServerFailure(status, body);
                }
            });
            return;
        }
        final ZTHttpBaseBean bean = new ZTHttpBaseBean();
        bean.rawResponse = body;
        try {
            // A body of {"code":1002} gives errorCode 1002, and {"msg":"x"} gives 0. A body that
            // is not a JSON object also gives 0, so a zero errorCode cannot tell a plain success
            // from an unparsed body.
            bean.errorCode = new JSONObject(body).optInt("code", 0);
        } catch (Exception e) {
            bean.errorCode = 0;
        }
        deliver(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                onSuccess((T) bean);
            }
        });
    }

    public void onSuccess(T object) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "http onSuccess: " + object.rawResponse);
    }

    public void onServerFailure(int code, String msg) {
        GiantSDKLog.getInstance().e(IZTLibBase.TAG, "http onServerFailure: " + code + " " + msg);
    }

    @Override
    public void onNetFailure(Throwable e) {
        GiantSDKLog.getInstance().e(IZTLibBase.TAG, "http onNetFailure: " + e);
    }
}
