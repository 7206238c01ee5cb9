/*
 * Records microphone audio to an AMR-NB file through a MediaRecorder that is built on demand and
 * dropped after each stop or failed start. When the audio manager's mic-check flag is set, a short
 * AudioRecord read probes the microphone before each start. A failed probe or a failed start sends
 * a tip message to the game engine. The package-visible recording flag tells GameVoiceManager
 * whether a start took effect.
 */
package com.dalravik.Record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.quadania.audio.AudioManager;

import java.io.File;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class GameVoiceRecorder {
    public static final int SAMPLE_RATE = 16000;

    private MediaRecorder mediaRecorder = null;
    /**
     * True only between a successful start and a stop or release.
     */
    boolean recording = false;
    private File file;
    private String filePath;

    private void sendMicOpenTip() {
        // Without the mic-check flag nothing is sent; a failed send is printed and ignored.
        if(!AudioManager.getInstance().isCheckMicOpen) {
            return;
        }
        try{
            UnityPlayer.UnitySendMessage("Main Camera", "CheckOpenMicTip", "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void testMicrophone() {
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.startRecording();
                byte[] buffer = new byte[bufferSize];
                // Reads at most 480 bytes at 8000 Hz mono 16-bit. A result of zero or a negative
                // error code counts as a silent microphone.
                int audioStatus = recorder.read(buffer, 0, 480);
                if(audioStatus <= 0) {
                    sendMicOpenTip();
                }
            }
            recorder.stop();
        }
        catch (Exception e) {
            sendMicOpenTip();
        }
        // Runs after the catch as well, so the probe recorder is also freed when the probe throws.
        recorder.release();
    }

    /**
     * Source, then format, then encoder is the order MediaRecorder requires. The output file,
     * prepare and start follow in startRecording.
     */
    private void initMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    public String getFilePath() {
        // Valid only after startRecording has run once, since file is set only there.
        return file.getAbsolutePath();
    }

    public void release() {
        if(mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            recording = false;
        }
    }

    public void startRecording(String filepath) {
        if(recording) {
            return;
        }

        Log.e("GameAudioRecorder", "startRcording");
        if(mediaRecorder == null) {
            initMediaRecorder();
        }
        filePath = filepath;
        if(AudioManager.getInstance().isCheckMicOpen) {
            testMicrophone();
        }

        try {
            file = new File(filePath);
            if(file.exists()) {
                file.delete();
            }

            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        }
        catch (IOException e) {
            // Only IOException is handled here. The recorder is freed and nulled so the next start
            // builds a fresh one, and recording stays false.
            sendMicOpenTip();
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void stopRecording() {
        Log.e("GameAudioRecorder", "stopRecording");
        if(mediaRecorder == null) {
            return;
        }
        if (!recording) {
            return;
        }
        mediaRecorder.stop();
        mediaRecorder.release();
        // A released MediaRecorder cannot be reused, so the next start must build a new one.
        mediaRecorder = null;
        recording = false;
    }
}
