/*
 * Runs SimpleTask work on a shared fixed pool and hands each result to the main thread through a
 * Handler on the main Looper. A task's cancel flag is checked twice: before the background work
 * starts, and again on the main thread just before onSuccess. A cancel that lands while the work
 * runs therefore still suppresses the callback. A failure in doInBackground is only logged, and
 * onSuccess is not called.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background tasks: doInBackground runs on a CPU-sized pool, onSuccess on the main thread.
 */
public final class ThreadUtils {

    /**
     * The pool size is the processor count plus one; for example, an 8-core device gets 9 threads.
     */
    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static <T> void executeByCpu(final SimpleTask<T> task) {
        CPU_POOL.execute(task);
    }

    public abstract static class SimpleTask<T> implements Runnable {
        /**
         * volatile so that a cancel from one thread is seen by the pool thread and by the
         * main-thread check.
         */
        private volatile boolean cancelled;

        public abstract T doInBackground() throws Throwable;

        public void onSuccess(T result) {
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                final T result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onSuccess(result);
                        }
                    }
                });
            } catch (Throwable t) {
                GiantSDKLog.getInstance().e("ThreadUtils", "task failed: " + t);
            }
        }
    }
}
