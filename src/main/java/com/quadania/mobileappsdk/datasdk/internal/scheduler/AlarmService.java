/*
 * Runs one scheduled job on the IntentService worker thread each time its alarm delivers an
 * Intent. The Intent must carry ACTION and a positive ALARM_JOB_ID. The job is looked up in
 * WrapScheduler and its callback is run with the application context. Its finish condition then
 * picks whether the assist listener stops or repeats that job id.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

public class AlarmService extends IntentService {

    public static final String ALARM_JOB_ID = "ALARM_JOB_ID";
    public static final String ACTION = "giant.wrappedscheduler.scheduleService";

    public AlarmService() {
        super("alarm_scheduler");
    }

    public AlarmService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent workIntent) {

        if (workIntent == null) return;
        if (!workIntent.getAction().equals(ACTION)) {return;}
        // A missing extra gives the default -1, which the next check drops along with 0.
        final int jobId = workIntent.getExtras().getInt(ALARM_JOB_ID, -1);
        if (jobId <= 0) return;

        Job job = WrapScheduler.getInstance().get(jobId);
        if (job == null) return;

        // 执行Job动作
        job.getScheduledCallback().onJobScheduled(getBaseContext().getApplicationContext(), job);

        // 判断是否继续循环
        if (job.getFinishedCondition() != null && job.getFinishedCondition().needFinish(job)) {
            if (job.getAlarmSchedulerAssistListener() != null){
                job.getAlarmSchedulerAssistListener().stop(jobId);
            }
        } else {
            if (job.getAlarmSchedulerAssistListener() != null){
                job.getAlarmSchedulerAssistListener().repeat(jobId);
            }
        }
    }
}
