/*
 * Reports error codes 2007 and 2008 and passes the final code to the caller about a second later.
 * report creates a Reporter that starts an ErrorReportTaskImpl with itself as listener and
 * schedules itself to run after 1000 ms. In the meantime the task may call onResult and store a
 * code. When the delay ends, run stops the task and calls the listener once, with fd -1 and
 * NetworkType.MOBILE.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.report.ErrorReportTask;
import com.dalvolin.common.report.ErrorReportTaskImpl;
import com.dalvolin.common.scheduler.Scheduler;

/**
 * 负责特定错误码的上报。
 * 上报任务启动1秒后结束，再将错误码回调给调用方。
 */
public class FdErrorReporter {

    private FdErrorReporter() {
    }

    /**
     * 执行错误上报操作
     * @param context Context对象
     * @param scheduler 任务调度器
     * @param errorCode 原始错误码
     * @param callback 回调
     */
    public static void report(Context context, Scheduler scheduler, int errorCode, AccelResultListener callback) {
        new Reporter(errorCode, callback).start(context, scheduler);
    }

    /**
     * One-shot object per report. start must be called exactly once, which the assert checks, and
     * it must come before run, because run dereferences task.
     */
    private static class Reporter implements ErrorReportTask.Listener, Runnable {

        /**
         * 原始错误码
         */
        private final int errorCode;

        @NonNull
        private final AccelResultListener callback;

        /**
         * 用于上报错误的任务对象
         */
        private ErrorReportTask task;

        /**
         * 上报任务返回的结果码，小于0表示未返回
         */
        private int fallbackCode = -1;

        Reporter(int errorCode, @NonNull AccelResultListener callback) {
            this.errorCode = errorCode;
            this.callback = callback;
        }

        @Override
        public void onResult(int errorCode) {
            fallbackCode = errorCode;
        }

        public void start(Context context, Scheduler scheduler) {
            assert task == null;
            task = new ErrorReportTaskImpl(this);
            task.start(context);
            // The result is sent when this timer fires, not when the task reports, so the caller
            // always waits the full 1000 ms.
            scheduler.schedule(this, 1000);
        }

        @Override
        public void run() {
            task.stop();
            // If the task never reported, fallbackCode is still -1 and the original code is passed
            // on. Otherwise the task's code is shifted by 2100: a task result of 3 becomes 2103,
            // and 0 becomes 2100.
            callback.onResult(fallbackCode < 0 ? errorCode : fallbackCode + 2100, -1, NetworkType.MOBILE);
        }

    }
}
