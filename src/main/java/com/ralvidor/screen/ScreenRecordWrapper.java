/*
 * Singleton that turns an accepted screen-capture result into a recording and reports recording
 * state through a RecordCallback. init must run first: it stores the callback and the projection
 * manager, sets default video settings and resolves the output path. setConfig may then override
 * the settings. onProjectionResult builds a MediaProjection from the result and starts a
 * ScreenRecorder, which reports back through the RecorderListener methods; these become
 * onRecordState calls. Pause, resume, mute, stop and release act on that one reused recorder when
 * it exists.
 */
package com.ralvidor.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvidor.rtc.utils.ContextUtils;
import com.ralvidor.video.ScreenRecorder;
import com.ralvidor.video.VideoPreset;
import com.ralvidor.video.util.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * screen record wrapper
 */
public class ScreenRecordWrapper implements ScreenRecorder.RecorderListener  {
    /**
     * The instance is created when the class is initialised, so every caller shares one wrapper
     * and all of its settings.
     */
    public static ScreenRecordWrapper getInstance() { return INSTANCE; }

    public native int nativeReadRawData(ByteBuffer byteBuffer);
    public native int nativeResetMic();

    static final String TAG = ScreenRecordWrapper.class.getSimpleName();

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ScreenRecorder recorder;

    private int videoWidth;     /* video frame size */
    private int videoHeight;
    private int bitRate;        /* video bitrate in bps */
    private int frameRate;      /* video frame rate */
    private int maxDurationSec; /* recording max duration in seconds */
    /**
     * Stays empty until init runs, and also when no writable directory is found; in either case
     * startRecording refuses to start.
     */
    private String outputPath = ""; /* output file to save */

    private RecordCallback callback;  /* recording callback */
    private boolean muted = false;      /* whether audio is muted */

    /* initialize wrapper */
    public void init(RecordCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        Context context = ContextUtils.getApplicationContext();
        projectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        this.callback = callback;
        videoWidth = 1440;
        videoHeight = 720;
        bitRate = 1800 *1000;
        frameRate = 20;
        maxDurationSec = 600;

        // Resolved once here, so every recording writes to the same file name.
        outputPath = buildOutputPath(".mp4");
    }

    /* on projection result */
    public void onProjectionResult(int requestCode, int resultCode, Intent intent) {
        // Only an accepted prompt with request code 20001 starts recording. A refusal, a launch
        // failure from the activity (null intent) or any other code is reported as state 0 with
        // result -2.
        if (resultCode == Activity.RESULT_OK && requestCode == 20001) {
            startRecording(intent, resultCode, outputPath);
        } else {
            if (callback != null) {
                callback.onRecordState(0, -2, 0, "");
            }
        }
    }

    public final String  buildOutputPath(final String suffix) {
        Context context = ContextUtils.getApplicationContext();
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Null when external storage is unavailable; the empty string returned then tells callers
        // there is nowhere to write.
        if (dir == null)
            return "";
        final String path = dir.getAbsolutePath();
        File subDir = new File(path, "");
        // For example, a writable Movies directory and suffix ".mp4" give <dir>/screen.mp4.
        if (subDir.canWrite())
            return new File(subDir, "screen" + suffix).toString();
        return "";
    }

    /* set video parameters */
    public void setConfig(int videoWidth, int videoHeight, int bitRate, int frameRate, int maxDurationSec) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.maxDurationSec = maxDurationSec;
    }

    /* start recording */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecording(Intent intent, int resultCode, final String  outputPath) {
        // Each case reports differently. A missing path gives result -1. A missing manager (init
        // not run, or below API 21) gives -2. A null projection returns without any report.
        if (TextUtils.isEmpty(outputPath)) {
            Logger.error(TAG, "output path is empty!");
            if (callback != null) {
                callback.onRecordState(0, -1, 0, "");
            }
            return;
        }

        if (projectionManager == null) {
            if (callback != null) {
                callback.onRecordState(0, -2, 0, "");
            }
            return;
        }
        MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
        if (mediaProjection == null)
            return;
        final Context context = ContextUtils.getApplicationContext();
        int density = context.getResources().getDisplayMetrics().densityDpi;

        this.mediaProjection = mediaProjection;
        // Created once and reused, so later recordings keep the same listener.
        if (recorder == null) {
            recorder = new ScreenRecorder(context);
            recorder.setListener(this);
        }

        // The settings are copied into the preset just before setup, so a setConfig call made
        // after init takes effect on the next recording.
        VideoPreset videoConfig = VideoPreset.VideoPresetCustom;
        videoConfig.setBitrate(bitRate);
        videoConfig.setFrameRate(frameRate);
        videoConfig.setWidth(videoWidth);
        videoConfig.setHeight(videoHeight);

        recorder.setup(videoConfig, mediaProjection, density, maxDurationSec);
        recorder.start(outputPath, muted);
    }

    /* on recording started */
    @Override
    public void onStarted(ScreenRecorder recorder) {
        if (callback != null) {
            callback.onRecordState(1, 0, 0, "");
        }
    }

    /* on recording stopped */
    @Override
    public void onStopped(ScreenRecorder recorder) {
        nativeResetMic();
    }

    /* on recording error */
    @Override
    public void onError(ScreenRecorder recorder, int errorCode, int result) {
        if (callback != null) {
            // The output path is passed along only when errorCode is positive; otherwise an empty
            // string is sent.
            callback.onRecordState(0, result, errorCode, errorCode > 0 ? recorder.getOutputPath() : "");
        }
    }

    /* set muted or not */
    public void setMuted(boolean muted) {
        this.muted = muted;
        // Stored even when there is no recorder, so the next start call uses it.
        if (recorder != null)
            recorder.setMuted(muted);
    }


    /**
     * stop recording
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopRecorder() {
        if (recorder != null)
            recorder.stop();
    }

    /* pause recording */
    public void pauseRecording() {
        // The state report is sent even when no recorder exists. Pause reports state 2; resume
        // reports state 1, the same state onStarted sends.
        if (recorder != null)
            recorder.setPaused(true);
        if (callback != null) {
            callback.onRecordState(2, 0, 0, "");
        }
    }

    /* resume recording */
    public void resumeRecording() {
        if (recorder != null)
            recorder.setPaused(false);
        if (callback != null) {
            callback.onRecordState(1, 0, 0, "");
        }
    }

    /* release all resources */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void release() {
        // The recorder is released before the projection it was set up with. Both fields are
        // cleared, so a later recording builds a new recorder.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private static final ScreenRecordWrapper INSTANCE = new ScreenRecordWrapper();
}
