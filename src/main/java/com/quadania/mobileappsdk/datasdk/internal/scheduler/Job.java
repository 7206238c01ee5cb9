/*
 * Describes a repeating job as a final id, interval, callback and stop condition, plus one mutable
 * listener slot that WrapScheduler.schedule fills with itself. The setter is package-private, so
 * only code in this package can attach the listener. Through that listener, whatever runs the job
 * asks by id for the next run or for removal.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.content.Context;

/**
 * 一个定时任务：每隔 intervalMillis 由 AlarmService 执行一次 ScheduledCallback，
 * 直到 FinishedCondition 返回 true。
 */
public class Job {

    public interface ScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    public interface FinishedCondition {
        boolean needFinish(Job job);
    }

    public interface AlarmSchedulerAssistListener {
        void stop(int jobId);

        void repeat(int jobId);
    }

    private final int id;
    private final long intervalMillis;
    private final ScheduledCallback scheduledCallback;
    private final FinishedCondition finishedCondition;
    /**
     * Null until the job is passed to schedule, so a job that was never scheduled has no listener
     * to call.
     */
    private AlarmSchedulerAssistListener alarmSchedulerAssistListener;

    /**
     * @param id 任务 id，必须大于 0（AlarmService 忽略其它值）
     */
    public Job(int id, long intervalMillis, ScheduledCallback scheduledCallback, FinishedCondition finishedCondition) {
        this.id = id;
        this.intervalMillis = intervalMillis;
        this.scheduledCallback = scheduledCallback;
        this.finishedCondition = finishedCondition;
    }

    public int getId() {
        return id;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public ScheduledCallback getScheduledCallback() {
        return scheduledCallback;
    }

    public FinishedCondition getFinishedCondition() {
        return finishedCondition;
    }

    public AlarmSchedulerAssistListener getAlarmSchedulerAssistListener() {
        return alarmSchedulerAssistListener;
    }

    void setAlarmSchedulerAssistListener(AlarmSchedulerAssistListener listener) {
        this.alarmSchedulerAssistListener = listener;
    }
}
