/*
 * Checks that the voice recorder reports to its listener. manager() registers a listener on the
 * shared GameVoiceManager that writes each completion into heard as "path|duration" and each error
 * as "error msg". Each test starts a recording and then asserts on the first entry. Shadows make
 * one of two steps fail: MediaRecorder.prepare, or AudioRecord's native setup. This drives the
 * manager into its error path or its microphone-tip path.
 */
package com.dalravik.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.Parcel;

import com.quadania.audio.AudioManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameVoiceManagerTest {

    /**
     * Holds events in the order they arrive, and every test asserts on index 0, so the first event
     * decides the outcome; if nothing arrived, get(0) throws IndexOutOfBoundsException.
     */
    private final List<String> heard = new ArrayList<>();

    private GameVoiceManager manager() {
        GameVoiceManager manager = GameVoiceManager.getInstance();
        manager.setGameVoiceListener(new GameVoiceListener() {
            @Override
            public void onRecordCompletion(String path, int duration) {
                heard.add(path + "|" + duration);
            }

            @Override
            public void onRecordError(String msg, int state) {
                heard.add("error " + msg);
            }
        });
        return manager;
    }

    @Test
    public void recordingStopsByItselfAndReportsTheClip() throws Exception {
        GameVoiceManager manager = manager();
        // The write below throws FileNotFoundException unless the voice folder exists, so the test
        // depends on startRecording having created it.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice/clip.amr");
        manager.startRecording(1, clip.getPath());
        // the encoder writes the clip (Robolectric's MediaRecorder writes nothing)
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Gives the clip 15000 bytes of content before the manager finishes the recording on
            // its own.
            out.write(new byte[15000]);
        }
        // Polls at most 100 times at 50 ms, about 5 seconds, and drains the main looper on each
        // pass so that posted callbacks run; it stops as soon as any event arrives.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The completion must come first, with the clip's own path and a duration of 10; an error
        // arriving first fails this line.
        assertEquals(clip.getPath() + "|10", heard.get(0));
    }

    /** A recorder the system will not prepare. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedRecorder {
        @Implementation
        protected void prepare() throws IOException {
            // Every MediaRecorder that reaches prepare fails, so startRecording cannot start
            // recording.
            throw new IOException("prepare failed");
        }
    }

    @Test
    @Config(shadows = ShadowUnpreparedRecorder.class)
    public void recordingThatCannotStartReportsAnError() {
        GameVoiceManager manager = manager();
        manager.startRecording(1, new File(RuntimeEnvironment.getApplication().getFilesDir(), "failed.amr").getPath());
        // Drains the main looper so the error is recorded even if the manager posts it instead of
        // calling the listener directly.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is the manager's start-failure message in Chinese, prefixed by the
        // listener's "error ".
        assertEquals("error 录音启动失败！", heard.get(0));
    }

    /** A microphone the system will not open: AudioRecord stays uninitialised. */
    @Implements(AudioRecord.class)
    public static class ShadowClosedMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // Returns a fixed buffer size of 640 so the size query succeeds and only the setup
            // step fails.
            return 640;
        }

        @Implementation
        protected int native_setup(Object ref, Object attributes, int[] rate, int channelMask, int indexMask,
                int format, int size, int[] session, Parcel source, long nativeRecord, int history, int halInput) {
            // A nonzero result from setup leaves the AudioRecord uninitialised, the state the
            // microphone check then finds.
            return -1;
        }
    }

    @Test
    @Config(shadows = ShadowClosedMicrophone.class)
    public void closedMicrophoneGivesTheTipInsteadOfThrowing() {
        // Sets the check flag on the AudioManager instance this tip path depends on.
        AudioManager.getInstance().isCheckMicOpen = true;
        GameVoiceManager manager = manager();
        manager.startRecording(5, new File(RuntimeEnvironment.getApplication().getFilesDir(), "tip.amr").getPath());
        // Cancels at once, so the test observes only what startRecording itself sent.
        manager.cancelRecordingVoice();
        // Each Unity message is an array of object, method and argument; joining with spaces
        // leaves a trailing space because the argument is empty.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("Main Camera CheckOpenMicTip ", String.join(" ", last));
        // The closed microphone produces the tip but neither a completion nor an error callback.
        assertTrue(heard.isEmpty());
    }
}
