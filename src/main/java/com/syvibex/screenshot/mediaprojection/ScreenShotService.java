/*
 * Foreground service that turns the consent Intent, passed as the "data" extra by ScreenShotTool,
 * into a MediaProjection and hands it back to the tool singleton. It posts a notification and
 * enters the foreground before it asks for the projection. Each path returns START_NOT_STICKY, so
 * the system does not restart it after it is killed.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ScreenShotService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doLog(ScreenShotFragment.tag, Log.DEBUG, "ScreenShotService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.doLog(ScreenShotFragment.tag, Log.DEBUG, "ScreenShotService onStartCommand");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return START_NOT_STICKY;
        // A start without the consent extra does nothing and just returns.
        if (intent.hasExtra("data"))
        {
            Notification.Builder builder;
            // From API 26 a notification needs a channel; registering the same channel id again on
            // a later start is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel("uwa", "UWA_SCREENSHOT", NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, channel.getId());
            }
            else
                builder = new Notification.Builder(this);
            Notification notification = builder.setSmallIcon(R.drawable.screenshot_icon).build();
            // Recent Android versions only grant a projection to a service that is already in the
            // foreground, so this must come before getMediaProjection.
            startForeground(1, notification);

            Intent data = intent.getParcelableExtra("data");
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // RESULT_OK is hard-coded because the fragment only forwards results that were
            // granted.
            MediaProjection mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, data);
            ScreenShotTool.getInstance().onMediaProjectionCreatedFromService(mediaProjection);
        }
        return START_NOT_STICKY;
    }
}
