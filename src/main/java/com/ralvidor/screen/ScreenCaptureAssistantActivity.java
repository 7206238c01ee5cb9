/*
 * Shows the system screen-capture consent prompt and passes the user's answer on, then closes
 * itself. onCreate removes the title, makes the window edge-to-edge and immediately calls
 * startScreenCapture. The prompt's result arrives in onActivityResult. On Android 10 and later it
 * is handed to ScreenCaptureService as intent extras; on older versions it goes straight to the
 * ScreenRecordWrapper singleton.
 */
package com.ralvidor.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

public class ScreenCaptureAssistantActivity extends Activity {
    /**
     * Rebuilt on every result; carries the projection result and request code to the service.
     */
    private Intent serviceIntent;

    private void setupFullscreenWindow() {
        // From API 21 the bars are made transparent and the layout extends behind them. On API 19
        // and 20 the translucent flags give a similar effect. Older versions keep the default
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            View decorView = w.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serviceIntent = new Intent(this, ScreenCaptureService.class);
            // Stopping first means an already running service is ended and started again with this
            // new result instead of being kept as it was.
            stopService(serviceIntent);
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("data", intent);
            serviceIntent.putExtra("requestCode", requestCode);
            startForegroundService(serviceIntent);
        } else {
            ScreenRecordWrapper.getInstance().onProjectionResult(requestCode, resultCode, intent);
        }
        // Reached on both the accepted and the refused path, so the activity never outlives the
        // prompt.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupFullscreenWindow();
        startScreenCapture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startScreenCapture() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        try {
            // Request code 20001 has to match the value ScreenRecordWrapper.onProjectionResult
            // checks; that method reports any other code as a failure.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 20001);
        } catch (ActivityNotFoundException e) {
            // no screen capture UI available: passed on as a refused prompt
            ScreenRecordWrapper.getInstance().onProjectionResult(20001, RESULT_CANCELED, null);
            finish();
            return false;
        }
        // Returns true once the prompt is requested.
        return true;
    }
}
