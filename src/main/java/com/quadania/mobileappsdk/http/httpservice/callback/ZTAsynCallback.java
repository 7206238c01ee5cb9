/*
 * Adapts an OkHttp Callback into overridable hooks. A failed call becomes onNetFailure, passed
 * through deliver, which posts to one shared main-thread Handler or runs inline.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * Base of the request callbacks. Answers run on the main thread unless setMainDo(false).
 */
@Keep
public abstract class ZTAsynCallback implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean mainDo = true;

    public void setMainDo(boolean mainDo) {
        this.mainDo = mainDo;
    }

    public void onStart(Request request) {
    }

    public void onProgress(long current, long total, boolean done) {
    }

    public void onNetFailure(Throwable e) {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onNetFailure(e);
            }
        });
    }

    protected void deliver(Runnable runnable) {
        if (mainDo) {
            // Posting runs the hook later, after onFailure has returned. With mainDo false, it
            // runs on the OkHttp thread that delivered the result.
            MAIN.post(runnable);
        } else {
            runnable.run();
        }
    }
}
