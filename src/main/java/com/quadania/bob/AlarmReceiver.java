/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast
 * arrives. Register turns a seconds value into milliseconds and builds a BleachNotification.
 * setAlarm then copies its fields into intent extras on a broadcast PendingIntent keyed by the id.
 * onReceive reads those extras back, posts the notification under the same id and, for repeating
 * entries, schedules the next daily alarm. Unregister cancels both the pending alarm and any shown
 * notification for an id, so callers must reuse the same id for a given reminder.
 */
package com.quadania.bob;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class AlarmReceiver extends BroadcastReceiver {

    // time: seconds since the epoch
    public static void Register(int id, String name, String title, String content, int time, boolean repeat) {
        // Multiplying by the long 1000L makes the product a long, so large second counts cannot
        // overflow int; for example 90 becomes 90000 ms.
        setAlarm(UnityPlayer.currentActivity, new BleachNotification(id, name, title, content, time * 1000L, repeat));
    }

    /**
     * The cancel finds the alarm by request code and target class; extras are not part of that
     * match, so an Intent without them still cancels it.
     */
    public static void Unregister(int id) {
        Context context = UnityPlayer.currentActivity;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, id, new Intent(context, AlarmReceiver.class)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * The id is the request code, so each id has its own PendingIntent. FLAG_UPDATE_CURRENT
     * replaces the extras of an existing one, so registering an id again overwrites its earlier
     * alarm.
     */
    private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * set() schedules a single wall-clock alarm that wakes the device. Repetition is not left to
     * AlarmManager but is done by onReceive rescheduling.
     */
    private static void setAlarm(Context context, BleachNotification notification) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("Id", notification.Id);
        intent.putExtra("Name", notification.Name);
        intent.putExtra("Title", notification.Title);
        intent.putExtra("Content", notification.Content);
        intent.putExtra("TriggerMillis", notification.TriggerMillis);
        intent.putExtra("Repeat", notification.Repeat);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                notification.TriggerMillis, alarmIntent(context, notification.Id, intent));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("Id", 0);
        String name = intent.getStringExtra("Name");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a channel is required. Name serves as both channel id and visible channel
        // name, and creating the same id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, name);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = intent.getStringExtra("Title");
        String content = intent.getStringExtra("Content");
        // The notification id equals the alarm id, so Unregister's cancel(id) removes it and a
        // later alarm with that id replaces it.
        manager.notify(id, builder.setContentTitle(title).setContentText(content)
                .setSmallIcon(context.getApplicationInfo().icon).build());
        // A missing Repeat extra counts as false, so only alarms registered with repeat=true are
        // rescheduled.
        if (intent.getBooleanExtra("Repeat", false)) {
            // 同一触发时间，由构造函数按天推进到下一次
            setAlarm(context, new BleachNotification(id, name, title, content, intent.getLongExtra("TriggerMillis", 0), true));
        }
    }

    static class BleachNotification {
        public int Id;
        public String Name;
        public String Title;
        public String Content;
        public long TriggerMillis;
        public boolean Repeat;

        public BleachNotification(int Id, String Name, String Title, String Content, long TriggerMillis, boolean Repeat) {
            this.Id = Id;
            this.Name = Name;
            this.Title = Title;
            this.Content = Content;
            // Only repeating entries are moved forward. A one-shot time already in the past is
            // kept, and AlarmManager fires such an alarm right away.
            TriggerMillis = Repeat ? advanceToFuture(TriggerMillis) : TriggerMillis;
            this.TriggerMillis = TriggerMillis;
            this.Repeat = Repeat;
        }

        // 按天推进，直到触发时间不早于当前时间
        private long advanceToFuture(long SourceMillis) {
            long currentTimeMillis = System.currentTimeMillis();
            // A time equal to now ends the loop. Example: a trigger 2.5 days in the past gets
            // three days added and lands half a day ahead.
            while (SourceMillis < currentTimeMillis) {
                SourceMillis += AlarmManager.INTERVAL_DAY;
            }
            return SourceMillis;
        }
    }
}
