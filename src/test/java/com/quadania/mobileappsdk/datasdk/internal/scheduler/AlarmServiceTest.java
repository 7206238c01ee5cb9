/*
 * Checks the cycle by which WrapScheduler and AlarmService run a repeating Job. Scheduling sets an
 * alarm, and the fired alarm starts AlarmService. onHandleIntent then runs the job's callback and,
 * unless the finished condition holds, sets the next alarm. The test calls onHandleIntent itself
 * with the started intent, since Robolectric only records started services.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void scheduledJobRunsRepeatsThenStops() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> runs = new ArrayList<>();
        // Job 7 repeats every 60 000 ms, and its condition becomes true once the callback has run
        // twice.
        Job job = new Job(7, 60_000, new Job.ScheduledCallback() {
            @Override
            public void onJobScheduled(Context context, Job j) {
                runs.add(j.getId());
            }
        }, new Job.FinishedCondition() {
            @Override
            public boolean needFinish(Job j) {
                return runs.size() >= 2;
            }
        });
        WrapScheduler.getInstance().schedule(app, job);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();

        // Each pass fires the pending alarm, checks that it started AlarmService, and hands that
        // intent to the service, which must run the callback exactly once.
        for (int run = 1; run <= 2; run++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull(alarm);
            alarms.fireAlarm(alarm);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
            service.onHandleIntent(started);
            assertEquals(run, runs.size());
        }
        // the finished condition held after the second run: no alarm is left and the job is gone
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(WrapScheduler.getInstance().get(7));
        // an intent without a job id is ignored
        service.onHandleIntent(new Intent(AlarmService.ACTION).putExtra("x", 1));
        assertEquals(2, runs.size());
    }
}
