/*
 * Runs two background threads for room voice. One reads 20 ms microphone frames and, while the
 * flags allow, sends them through P2PManager with a header naming the player. The other reads
 * packets from P2PManager and writes their voice payloads to a call-stream AudioTrack. The loops
 * read the public volatile flags on every frame, so a change applies within one packet. Each start
 * is ignored while its thread runs, and each stop clears the flag and waits for the loop to end.
 */
package com.quadania.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.quadania.audio.net.P2PManager;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 房间语音：录麦克风并在房间里说话时发给语音服务器，收房间的语音并播放。
 * 语音包见 P2PManager.MESSAGE_VOICE：16 位 8 kHz 单声道 PCM，每包 20 ms。
 */
public class AudioManager {
    private static final int SAMPLE_RATE = 8000;
    /**
     * 20 ms at 8 kHz, 16-bit mono: 8000 × 2 bytes × 0.02 s = 320 bytes.
     */
    private static final int FRAME_BYTES = 320;
    /**
     * Opcode byte plus the 8-byte little-endian playerID.
     */
    private static final int HEADER_BYTES = 9;

    private static AudioManager instance;

    // 用系统的通话处理（回声消除、降噪）录音
    public volatile boolean isOpenAudioProcess;
    // 已进入语音房间
    public volatile boolean isRegisterMic;
    // 开麦：一直发送
    public volatile boolean isLiving;
    // 正在说话：说话时发送
    public volatile boolean isRecordSpeak;
    // 麦克风打不开时提示游戏
    public volatile boolean isCheckMicOpen;
    // 游戏界面暂停时收到的语音不播放
    public volatile boolean isPausePlay;
    public volatile long playerID;

    private volatile boolean recording;
    private volatile boolean listening;
    private Thread recordThread;
    private Thread listenThread;

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioManager-record");
        recordThread.start();
    }

    public synchronized void stopRecord() {
        recording = false;
        join(recordThread);
        recordThread = null;
    }

    public synchronized void startListen() {
        if (listening) {
            return;
        }
        listening = true;
        listenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "AudioManager-listen");
        listenThread.start();
    }

    public synchronized void stopListen() {
        listening = false;
        join(listenThread);
        listenThread = null;
    }

    private void join(Thread thread) {
        // Skipping the current thread avoids a join that would wait on itself forever.
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the thread may still be running when this returns.
            Thread.currentThread().interrupt();
        }
    }

    private void record() {
        int source = isOpenAudioProcess ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                micNotOpen();
                return;
            }
            recorder.startRecording();
            // One reusable packet: PCM is read straight into it after the 9-byte header, so
            // nothing is copied before sending.
            byte[] packet = new byte[HEADER_BYTES + FRAME_BYTES];
            ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            header.put(0, P2PManager.MESSAGE_VOICE);
            while (recording) {
                int len = recorder.read(packet, HEADER_BYTES, FRAME_BYTES);
                if (len <= 0) {
                    micNotOpen();
                    break;
                }
                // Frames are read on every pass but sent only when the player is in the room and
                // either on open mic or speaking; a full frame goes out as 329 bytes.
                if (isRegisterMic && (isLiving || isRecordSpeak)) {
                    // Written for each packet, so a changed playerID takes effect on the next
                    // frame.
                    header.putLong(1, playerID);
                    P2PManager.getInstance().SendMsg(packet, HEADER_BYTES + len);
                }
            }
            recorder.stop();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            // Reset in finally, so after a failed or stopped loop the next startRecord can begin
            // again.
            recording = false;
        }
    }

    private void micNotOpen() {
        if (isCheckMicOpen) {
            UnityPlayer.UnitySendMessage("Main Camera", "CheckOpenMicTip", "");
        }
    }

    private void listen() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(android.media.AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, FRAME_BYTES * 4), AudioTrack.MODE_STREAM);
        try {
            track.play();
            byte[] buf = new byte[2048];
            while (listening) {
                // Receive returns 0 after about 200 ms without a packet, so the loop rechecks
                // listening and stopListen's join can return.
                int len = P2PManager.getInstance().Receive(buf);
                // A packet needs at least one byte past the header and the voice opcode; the
                // speaker ID is skipped, and packets that arrive while paused are dropped, not
                // queued.
                if (len > HEADER_BYTES && buf[0] == P2PManager.MESSAGE_VOICE && !isPausePlay) {
                    track.write(buf, HEADER_BYTES, len - HEADER_BYTES);
                }
            }
            track.stop();
        } finally {
            track.release();
            listening = false;
        }
    }
}
