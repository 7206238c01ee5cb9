/*
 * Plays one voice file at a time with a MediaPlayer it owns, and releases that player when
 * playback ends, fails or is replaced by a new file.
 */
package com.dalravik.Record;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class GameVoicePlayer {
    private MediaPlayer mediaPlayer;

    // 播放一个语音文件，先停掉正在放的
    public void startPlayFile(String path) {
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        // Releasing on completion leaves mediaPlayer null, so a finished player is never kept.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("GameVoicePlayer", "startPlayFile: " + e);
            // A file that cannot be opened or prepared is released at once.
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
