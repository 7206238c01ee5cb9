/*
 * Gets one mobile-path fd for a single caller and delivers exactly one final result. run calls
 * tryRequest. A retryable error reschedules this same object 1.5 s later without finishing. A
 * final outcome, success or failure, reaches the callback, then Completion.onDone runs, then the
 * dual-WiFi helper is reset. When mobile fails and a DelayedExecutor exists, it is tried as a
 * fallback. Codes 2007 and 2008 go through FdErrorReporter, which delays the callback.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.ErrorCodes;
import com.dalvolin.common.Logger;
import com.dalvolin.common.config.Defines;
import com.dalvolin.common.scheduler.Scheduler;
import com.dalvolin.common.scheduler.Schedulers;

/**
 * 请求一个流量路径的Fd
 */
public class MobileFdRequest implements Runnable {

    private final @NonNull
    Context context;

    private final @NonNull
    FdSource fdSource;

    private final @NonNull
    AccelResultListener callback;

    private final @NonNull
    Scheduler scheduler;

    private final @Nullable
    DelayedExecutor dualWifi;

    private final @NonNull
    Completion onFinished;

    /**
     * Counts attempts made by this object. It is never reset, so retries are limited across the
     * whole request.
     */
    private int retryCount;

    public interface Completion {
        void onDone();
    }

    public MobileFdRequest(@NonNull Context context,
                    @NonNull FdSource fdSource,
                    @NonNull AccelResultListener callback,
                    @NonNull Scheduler scheduler,
                    @NonNull Completion completion) {
        this.context = context;
        this.fdSource = fdSource;
        this.callback = callback;
        this.scheduler = scheduler;
        this.onFinished = completion;
        this.dualWifi = DelayedExecutorFactory.create(context);
    }

    /**
     * 请求一次，可能会产生重试
     *
     * @return true:如果产生了最终结果（不管是成功还是失败）；false:如果需要重试
     */
    private boolean tryRequest() {
        int fd = -1;
        int errorCode = 0;
        NetworkType networkType = NetworkType.MOBILE;
        retryCount += 1;
        try {
            fd = fdSource.getFd(context);
        } catch (AccelTypes.AccelException e) {
            errorCode = e.getErrorCode();
            // 向统计模块报错
            ErrorStats.getInstance().reportError(errorCode);
            // 判断是否可继续重试
            if (retryCount < 4) {
                if (ErrorCodes.isRetryable(errorCode)) {
                    if (Logger.isLoggable("DalvolinParallel")) {
                        Log.d("DalvolinParallel", String.format(Defines.DEFAULT_LOCALE, "Request mobile fd error #%d, retry after 1.5 seconds", errorCode));
                    }
                    scheduler.schedule(this, 1500);
                    return false;
                }
            }
            // 请求移动网络路径的Fd失败后，以双Wifi作为后备方案；
            // 双Wifi失败时，仍回调原来的错误码
            if (dualWifi != null) {
                fd = dualWifi.requestFd();
                // Only a positive fd counts as success; it clears the error code and marks the
                // result as dual WiFi. Otherwise the original mobile error code is kept.
                if (fd > 0) { // 双Wifi成功，改用双Wifi的方式
                    networkType = NetworkType.DUAL_WIFI;
                    errorCode = 0;
                }
            }
        }

        // Only reached with 2007 or 2008 when the dual-WiFi fallback did not succeed, because a
        // success sets errorCode to 0.
        if (errorCode == 2007 || errorCode == 2008) {
            // 这两种错误需要上报
            FdErrorReporter.report(context, Schedulers.getDefault(), errorCode, callback);
        } else {
            // 其它的直接回调
            callback.onResult(errorCode, fd, networkType);
        }
        return true;
    }

    @Override
    public void run() {
        // A false return means this object is already rescheduled, so the queue must not advance
        // yet.
        if (tryRequest()) {
            // 通知本次请求已完成
            onFinished.onDone();
            if (dualWifi != null) {
                dualWifi.reset();
            }
        }
    }

}
