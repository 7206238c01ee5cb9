/*
 * Keeps jobs in a map keyed by id and arms one one-shot alarm per job; when it fires, a
 * PendingIntent starts AlarmService with the job id. Nothing repeats by itself: repeat arms the
 * next alarm one interval later, and stop drops the job and cancels its alarm.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 用 AlarmManager 定时启动 AlarmService 执行 Job；AlarmService 执行后回调 stop 或 repeat。
 */
public class WrapScheduler implements Job.AlarmSchedulerAssistListener {
    private static final WrapScheduler sInstance = new WrapScheduler();

    private final SparseArray<Job> mJobs = new SparseArray<Job>();
    private Context mContext;

    private WrapScheduler() {
    }

    public static WrapScheduler getInstance() {
        return sInstance;
    }

    /**
     * 登记任务，并在一个间隔后第一次执行；同 id 的旧任务被替换。
     */
    public synchronized void schedule(Context context, Job job) {
        // Replaced on every schedule call; stop, repeat and pendingIntent use it, so they need one
        // schedule call first, while it is still null before then.
        mContext = context.getApplicationContext();
        job.setAlarmSchedulerAssistListener(this);
        mJobs.put(job.getId(), job);
        setAlarm(job);
    }

    public synchronized Job get(int jobId) {
        return mJobs.get(jobId);
    }

    @Override
    public synchronized void stop(int jobId) {
        mJobs.remove(jobId);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(jobId));
    }

    @Override
    public synchronized void repeat(int jobId) {
        Job job = mJobs.get(jobId);
        if (job != null) {
            setAlarm(job);
        }
    }

    private void setAlarm(Job job) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot including sleep but does not wake the device, so a due
        // alarm can wait until the device wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + job.getIntervalMillis(),
                pendingIntent(job.getId()));
    }

    private PendingIntent pendingIntent(int jobId) {
        Intent intent = new Intent(mContext, AlarmService.class);
        intent.setAction(AlarmService.ACTION);
        intent.putExtra(AlarmService.ALARM_JOB_ID, jobId);
        // The job id is also the request code, so each job has its own PendingIntent and the
        // cancel in stop matches the one set here. FLAG_UPDATE_CURRENT refreshes the extras when a
        // job is rearmed.
        return PendingIntent.getService(mContext, jobId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
