/*
 * Runs mobile-fd requests one at a time in the order they arrive. The queue head is always the
 * request in progress. enqueue starts a task only when the queue was empty. Each task's Completion
 * removes the head and starts whatever is next, so the queue drains itself without a separate
 * worker.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.scheduler.Scheduler;
import com.dalvolin.common.scheduler.Schedulers;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 任务队列
 */
public class TaskQueue {

    private final Context context;
    private final FdSource fdSource;
    private final Queue<AccelResultListener> pendingTasks = new LinkedList<AccelResultListener>();
    private final Scheduler scheduler = Schedulers.getDefault();

    public TaskQueue(Context context, FdSource fdSource) {
        this.context = context;
        this.fdSource = fdSource;
    }

    private void startTask(@NonNull AccelResultListener callback) {
        MobileFdRequest task = new MobileFdRequest(
            context,
            fdSource,
            callback,
            scheduler,
            new MobileFdRequest.Completion() {
                @Override
                public void onDone() {
                    AccelResultListener nextCallback;
                    synchronized (pendingTasks) {
                        // The head removed here is the request that just finished. Example: A is
                        // enqueued and started; B is added and waits. When A finishes, poll
                        // removes A, peek returns B, and B starts.
                        pendingTasks.poll();
                        nextCallback = pendingTasks.peek();
                    }
                    if (nextCallback != null) {
                        startTask(nextCallback);
                    }
                }
            }
        );
        scheduler.execute(task);
    }

    /**
     * 提交一个加速任务
     *
     * @param callback 回调
     */
    public void enqueue(@NonNull AccelResultListener callback) {
        boolean start;
        synchronized (pendingTasks) {
            pendingTasks.add(callback);
            // A size of 1 means nothing was running. A larger size means a running task will reach
            // this callback through onDone.
            start = (pendingTasks.size() == 1);
        }
        if (start) {
            startTask(callback);
        }
    }

}
