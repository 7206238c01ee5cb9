/*
 * Records the screen image and microphone audio into one file through a native muxer. setup stores
 * the projection and sizes and creates two handlers on the main looper. start then builds, in
 * order, the GL surfaces and video encoder, the muxer, the audio encoder and the audio capture,
 * releasing everything if any step fails. Video flows from the virtual display into a
 * SurfaceTexture. Its onFrameAvailable posts a message that runs drawFrame, which renders the
 * texture into the video encoder's input surface; FrameHandler receives the encoded output and
 * writes it to the muxer. Audio flows from AudioCapture into the AudioEncoder and then to the
 * muxer in onEncodedFrame. Fatal conditions post messages to ControlHandler, which calls release
 * on the main thread.
 */
package com.ralvidor.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ralvidor.video.encoder.RecordConfig;
import com.ralvidor.video.encoder.VideoEncoder;
import com.ralvidor.video.gles.EglContextFactory;
import com.ralvidor.video.egl.EglCore;
import com.ralvidor.video.egl.EncoderThread;
import com.ralvidor.video.egl.TextureRenderer;
import com.ralvidor.video.util.AudioCapture;
import com.ralvidor.video.util.Logger;
import com.ralvidor.video.util.SharedPrefs;
import com.ralvidor.video.sdk.AudioEncoder;
import com.ralvidor.video.sdk.BaseEncoder;
import com.ralvidor.video.sdk.FFMuxer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Records the screen and voice to an mp4 file.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ScreenVideoRecorder implements SurfaceTexture.OnFrameAvailableListener,
                AudioCapture.AudioCaptureListener, BaseEncoder.OnDataListener {

    /**
     * Created in setupSurface, where it renders the screen into surface. stopRecording releases it
     * first so no new frames arrive during teardown.
     */
    private VirtualDisplay virtualDisplay; /* to display as surface texture */
    private MediaProjection mediaProjection; /* for projection */

    private Surface surface;
    private EglCore eglCore;
    private EncoderThread encoderThread;
    private TextureRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private Context context;
    private boolean waitForEgl = true;
    private FrameHandler frameHandler;
    private ControlHandler controlHandler;

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private AudioCapture audioCapture;
    private FFMuxer muxer = null;
    private int videoTrack = -1;
    private int audioTrack = -1;

    /**
     * Holds a copy of the first PCM chunk only; later chunks are ignored until releaseAudioEncoder
     * clears it.
     */
    private byte[] pcmBuffer = null;
    /**
     * Codec configuration from the video encoder. Encoded audio is dropped in onEncodedFrame until
     * this is set, and releaseVideoEncoder clears it.
     */
    private byte[] spsPpsBuffer = null;
    private Lock lock = null;

    private int captureWidth;
    private int captureHeight;
    private int densityDpi;
    private int encodeWidth;
    private int encodeHeight;
    /**
     * Timestamp of the first latched frame. Later presentation times are given relative to it, so
     * the video starts at zero.
     */
    private long textureStartTimeNs = 0;

    private final float[] transformMatrix = new float[16];
    private boolean recording = false;
    private boolean stopping = false;
    private boolean paused = false;

    /**
     * Wall-clock bookkeeping for pauses. setPaused adds each pause's length to totalPausedMs,
     * which drawFrame removes from elapsed time and onFrameEncoded removes from timestamps.
     */
    private long startTimeMs;
    private long pauseStartMs ;
    private long totalPausedMs = 0;
    private long lastPtsUs = 0;
    private long maxDurationUs;
    private long frameCount;
    private int avgWriteTimeMs;
    private int avgDrawTimeMs;
    /**
     * Number of drawn frames between free-storage checks.
     */
    private int frameCountLimit;
    private int errorCode;
    private int muxerResult = 0;

    private RecorderCallback callback;
    private RecordConfig config;

    public ScreenVideoRecorder(Context ctx) {
        context = ctx;
        // Made here so the EGL core exists before setup; setupSurface creates it again if it has
        // been cleared.
        if (eglCore == null)
            eglCore = new EglCore(null, 1);
        lock = new ReentrantLock();
    }

    /**
     * Sets the size of the viewport for draw operations.
     *
     * @param width Width, in pixels.
     * @param height Height, in pixels.
     */
    private void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    private boolean initAudioEncoder(boolean debug) {
        audioEncoder = new AudioEncoder(context);
        audioEncoder.setOnDataListener(this);
        // The 16 kHz mono 32000 bps settings must match the audio stream added in initMuxer. The
        // .pcm path is derived from the output path.
        return audioEncoder.start(16000, 1,
                                  32000, debug,
                                  config.outputPath.replace(".mp4", ".pcm"));
    }

    private void resetCounters() {
        frameCount = 0;
        avgWriteTimeMs = 0;
        avgDrawTimeMs = 0;
        textureStartTimeNs = 0;
        lastPtsUs = 0;
        this.totalPausedMs = 0;
        muxerResult = 0;
        errorCode = 0;
        // Three minutes of frames at the configured rate, e.g. 3 * 60 * 20 = 3600 frames at 20
        // fps. drawFrame checks free storage every frameCountLimit frames.
        frameCountLimit = 3 * 60 * config.frameRate;
    }

    private boolean initMuxer() {
        muxer = new FFMuxer();
        if (!muxer.nativeOpen(config.outputPath)) {
            Logger.error("GLVideoView", "failed to open muxer");
            return false;
        }

        // The video stream uses the encode size, which setup makes equal to the capture size.
        videoTrack = muxer.nativeAddVideo(encodeWidth, encodeHeight, config.frameRate, config.bitrate);
        if (videoTrack < 0) {
            Logger.error("GLVideoView", "failed to add video stream");
            return false;
        } else {
            /* and audio stream */
            audioTrack = muxer.nativeAddAudio(16000, 1, 32000);
            if (audioTrack < 0)
                return false;
        }
        // waitForEgl is never changed from true, so the wait below always runs. It sleeps up to
        // three times 500 ms for eglCore, but setupSurface runs before initMuxer and creates
        // eglCore, so normally no sleep happens.
        if (!waitForEgl)
            return true;

        //waiting for mEglCore to be created
        for (int retry = 3; retry > 0 && eglCore == null; retry--) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (eglCore == null) {
            Logger.error("GLVideoView", "mEglCore is null");
            return false;
        }
        return true;
    }

    /**
     * prepare encoding
     */
    private boolean initVideoEncoder() {
        try {
            // frameHandler is passed as the encoder's listener, so encoded output and codec
            // configuration arrive in FrameHandler.onFrameEncoded and onSpsPpsReceived. setup must
            // therefore have created it first.
            videoEncoder = new VideoEncoder(encodeWidth, encodeHeight, config.bitrate, config.frameRate, frameHandler);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (eglCore != null) {
            // Wraps the encoder's input surface in an EGL surface on the shared eglCore and makes
            // it current, so the GL calls in drawFrame draw into the encoder.
            encoderThread = new EncoderThread(eglCore, videoEncoder.getInputSurface(), true);
            encoderThread.makeCurrent();
        } else
            return false;

        return true;
    }

    private boolean initAudioRecorder() {
        if (audioCapture == null) {
            audioCapture = new AudioCapture();
            audioCapture.setListener(this);
        }
        /* mono audio at 16 kHz */
        return audioCapture.start(16000, 1, config.audioBitrate);
    }

    private void releaseSurface() {
        if (surfaceTexture != null) {
            // The listener is removed before release so no frame callback reaches a released
            // texture.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (renderer != null) {
            renderer.release(true);
            renderer = null;
        }
        textureId = 0;
    }

    private void releaseMuxer() {
        if (muxer != null) {
            // The close result is kept for getMuxerResult. onStopped is called even when no muxer
            // was open.
            muxerResult = muxer.nativeClose();
            muxer = null;
        }

        if (callback != null)
            callback.onStopped(this);
    }

    private void releaseAudioRecorder() {
        if (audioCapture != null) {
            audioCapture.release();
            audioCapture = null;
        }
    }

    private void releaseAudioEncoder() {
        if (audioEncoder != null) {
            audioEncoder.setOnDataListener(null);
            audioEncoder.stop();
            audioEncoder = null;
        }
        pcmBuffer = null;
    }

    /**
     * release resources
     */
    private void releaseVideoEncoder() {
        // Held while the EGL window surface and the encoder behind it are torn down together.
        lock.lock();
        try {
            // The encoder's EGL window surface goes before the encoder whose input it draws to.
            if (encoderThread != null) {
                encoderThread.release();
                encoderThread = null;
            }
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
        } finally {
            lock.unlock();
        }
        spsPpsBuffer = null;
    }

    /**
     * draw video frame
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void drawFrame() {
        if (eglCore == null) {
            Logger.info("GLVideoView", "Skipping drawFrame after shutdown");
            return;
        }
        int texId = textureId;

        // When stopping or not recording, the frame is left untouched; only a paused recording
        // still latches it.
        if (!recording || stopping || paused) {
            if (eglCore == null || stopping || !recording) {
                return;
            }
            /*
             * latch the pending frame without encoding it
             */
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            return;
        }

        /* receive and convert frames */
        long elapsed = System.currentTimeMillis() - startTimeMs - totalPausedMs;
        // Rate over unpaused time. For example, 30 frames after 1000 ms gives 30 fps. With
        // frameRate 20 the sleep is 1000 * 30 / 20 - 1000 = 500 ms, and waits of 5 ms or less are
        // skipped.
        double currentFps = (double) (frameCount * 1000L) / elapsed;
        if (currentFps > config.frameRate) {
            // throttle to the configured frame rate
            int sleepTime = (int) (1000 * frameCount/ config.frameRate - elapsed);
            // drawFrame is reached through FrameHandler on the main looper, so this sleep holds
            // that thread for its whole length.
            if (sleepTime > 5) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Rechecked after the possible sleep, before the encoder surface is touched.
        if (stopping || !recording)
            return;
        if (encoderThread == null)
            return;

        // The encoder's EGL surface must be current before updateTexImage and the draw calls,
        // which act on the current context.
        encoderThread.makeCurrent();
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);

        // The first frame drawn sets the time base, so its presentation time is 0.
        if (textureStartTimeNs == 0) {
            textureStartTimeNs = surfaceTexture.getTimestamp();
            Logger.debug("GLVideoView", "Java: mSurfaceTextureStartTime set to " + textureStartTimeNs);
        }

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The program is sized and the viewport set to the encode size, so the captured texture
        // fills the whole encoder frame.
        renderer.getProgram().setSize(encodeWidth, encodeHeight);
        renderer.getProgram().draw(encodeWidth, encodeHeight);
        setViewport(encodeWidth, encodeHeight);
        renderer.draw(texId, transformMatrix);

        if (videoEncoder != null) {
            // Pending encoder output is drained before swapBuffers submits the new frame.
            videoEncoder.drain();
        }
        // Nanosecond SurfaceTexture time, made relative to the first frame.
        encoderThread.setPresentationTime(surfaceTexture.getTimestamp() - textureStartTimeNs);

        long swapStartTime = System.currentTimeMillis();
        encoderThread.swapBuffers();
        int swapTime = (int) (System.currentTimeMillis() - swapStartTime);
        final int oldAvgTime = avgDrawTimeMs;
        // Smoothed swap time weighted 4:1 toward the old value, e.g. old 10 ms and new 20 ms give
        // (40 + 20) / 5 = 12 ms.
        avgDrawTimeMs = (oldAvgTime * 4 + swapTime) / 5;

        frameCount++;
        // periodically check free storage
        if (frameCount % frameCountLimit == 0) {
            long availableSize = SharedPrefs.getAvailableSize();
            // Low storage records error -3 and posts message 1006, which makes ControlHandler
            // release the recorder.
            if (availableSize < 300L) {
                errorCode = -3;
                controlHandler.sendEmptyMessage(1006);
                Logger.warn("GLVideoView", "mEncFrameCount: " + frameCount + ", availableSize:" + availableSize);
            }
        }
    }

    /**
     * listening on texture changed
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only posts a message, so the frame is drawn on the main looper thread that FrameHandler
        // runs on. After release the handler is null and frames are ignored.
        if (frameHandler != null)
            frameHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPcmData(byte[] data, int offset, int size) {
        if (pcmBuffer == null) {
            pcmBuffer = new byte[size];
            System.arraycopy(data, offset, pcmBuffer, 0, size);
        }
    }

    /**
     * audio data received
     */
    @Override
    public void onAudioData(ByteBuffer data, int size, int offset, long pts) {
        // Audio is dropped once stopping is set. The encoder is read into a local because
        // stopRecording clears the field.
        if (stopping)
            return;

        final AudioEncoder encoder = audioEncoder;
        if (encoder == null)
            return;
        if (!encoder.encode(data, size, offset, pts)) {
            Logger.error("GLVideoView", "Java: failed to encode audio data");
        }
    }

    /**
     * audio data encoded
     */
    @Override
    public void onEncodedFrame(byte[] data, int offset, int size, long pts) {
        if (stopping)
            return;

        //write encoded audio to muxer
        final FFMuxer stream = muxer;
        if (stream == null)
            return;
        // Encoded audio that arrives before onSpsPpsReceived has stored the video configuration is
        // discarded, not queued.
        if (spsPpsBuffer == null) {
            Logger.debug("GLVideoView", "sps_and_pps is not set, waiting");
            return;
        }
        // A failed write posts 2002. ControlHandler then sets error -6 and releases the recorder,
        // but only when a callback is set.
        if (!stream.nativeWriteFrame(false, data, offset, size, pts))
            controlHandler.sendEmptyMessage(2002);
    }

    /**
     * get recording muxer result
     */
    public int getMuxerResult() {
        // stopRecording closes the muxer before clearing recording, so the result can be read from
        // RecorderCallback.onStopped. After that this returns 0.
        if (this.recording)
            return muxerResult;
        return 0;
    }

    @Override
    public void onAudioError(int errorCode) {
        // Posted instead of called directly, so the error reaches the callback on the main looper
        // thread.
        controlHandler.sendEmptyMessage(2003);
    }

    public void setCallback(RecorderCallback cb) {
        this.callback = cb;
    }

    /**
     *Initialize recorder to record screen.

     * @param projection media projection result
     * @param density density of the screen
     * @param width capture width in pixels
     * @param height capture height in pixels
     * @param durationSec max record duration in seconds
     */
    public boolean setup(MediaProjection projection, int density,
                            int width, int height, int durationSec) {
        captureWidth = width;
        captureHeight = height;
        // Converted to microseconds to compare with encoder timestamps, e.g. 600 s gives
        // 600,000,000 us.
        maxDurationUs = durationSec * 1000000L;
        mediaProjection = projection;
        densityDpi = density;

        // Both handlers must exist before start. The video encoder gets frameHandler as its
        // listener, and the error paths post to controlHandler.
        frameHandler = new FrameHandler(this);
        controlHandler = new ControlHandler(this);

        encodeWidth = width;
        encodeHeight = height;
        return true;
    }

    /**
     * Begin recording frames
     */
    public boolean start(RecordConfig config) {
        // Each failing step sets error -5 and calls release, which tears down whatever the earlier
        // steps built. The start time and flags are set only after every step succeeds, so
        // drawFrame encodes nothing before that.
        this.config = config;
        resetCounters();
        if (!setupSurface()) {
            errorCode = -5;
            Logger.error("GLVideoView", "setupSurface() failed.");
            this.release();
            return false;
        }
        if (!initMuxer()) {
            errorCode = -5;
            Logger.error("GLVideoView", "initMuxer() failed.");
            this.release();
            return false;
        }
        if (!initAudioEncoder(false)) {
            errorCode = -5;
            Logger.error("GLVideoView", "initAudioEncoder() failed.");
            this.release();
            return false;
        }
        if (!initAudioRecorder()) {
            errorCode = -5;
            Logger.error("GLVideoView", "initAudioRecorder() failed.");
            this.release();
            return false;
        }

        startTimeMs = System.currentTimeMillis();
        recording = true;
        stopping = false;
        paused = false;
        if (this.callback != null)
            this.callback.onStarted(this);
        return true;
    }


    /**
     * Get error code during recording
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Pauses or resumes audio capture.
     */
    public void setAudioRecordPaused(boolean paused) {
        AudioCapture audioRecord = this.audioCapture;
        if (audioRecord == null)
            return;

        // Acts on audio capture only, unlike setPaused, which also holds back video frames and
        // counts pause time.
        if (paused)
            audioRecord.pause();
        else
            audioRecord.resume();
    }

    public void stopRecording() {
        // Set first so the frame, audio and encoded-data callbacks return early while resources
        // are torn down. The display goes first so no new frames are produced.
        stopping = true;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        releaseAudioRecorder();
        releaseVideoEncoder();
        releaseAudioEncoder();

        // The muxer is closed after both encoders and the audio source, so nothing writes to it
        // once it is closed.
        releaseMuxer();

        recording = false;
        stopping = false;
        paused = false;

        lastPtsUs = 0;
        totalPausedMs = pauseStartMs = 0;
    }

    /**
     * Pauses or resumes recording.
     */
    public void setPaused(boolean pause) {
        // Pause time adds up across pauses, e.g. pausing at 10,000 ms and resuming at 13,000 ms
        // adds 3000 ms.
        if (pause)
            pauseStartMs = System.currentTimeMillis();
        else
            totalPausedMs += (System.currentTimeMillis() - pauseStartMs);

        AudioCapture ar = audioCapture;
        if (ar != null)
            ar.setPaused(pause);
        paused = pause;
    }

    /**
     * release all resources, stopping a running recording first.
     */
    public void destroy() {
        // A running recording is stopped through release before the EGL core is freed, since the
        // encoder's window surface uses it.
        if (recording)
            release();

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        lock = null;
        context = null;
    }

    public void release() {
        // Pending draw messages are removed first so no drawFrame runs during stopRecording;
        // controlHandler is cleared only afterwards.
        if (frameHandler != null) {
            frameHandler.removeCallbacksAndMessages(null);
            frameHandler = null;
        }
        this.stopRecording();
        if (controlHandler != null) {
            controlHandler.removeCallbacksAndMessages(null);
            controlHandler = null;
        }
        // The texture and renderer go last; setupSurface builds them again on the next start.
        releaseSurface();

    }

    /**
     * prepare EGL env and surfaces
     */
    protected boolean setupSurface() {
        if (eglCore == null) {
            eglCore = new EglCore(null, 1);
        }
        if (!initVideoEncoder())
            return false;

        if (renderer == null) {
            // Renderer, texture and SurfaceTexture are made once and kept across recordings until
            // releaseSurface. The buffer size is the same capture size later given to the virtual
            // display.
            renderer = new TextureRenderer(EglContextFactory.create(EglContextFactory.ContextType.Normal, context));
            textureId = renderer.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setDefaultBufferSize(captureWidth, captureHeight);
        }
        // A new Surface is made on each call around the kept SurfaceTexture; the virtual display
        // renders into it.
        surface = new Surface(surfaceTexture);

        if (surfaceTexture != null)
            surfaceTexture.setOnFrameAvailableListener(this);

        // Without a projection, or when creating the display throws, this returns false and start
        // records error -5.
        if (mediaProjection != null) {
            try {
                /*
                 * initialize the display
                 */
                virtualDisplay = mediaProjection.createVirtualDisplay("Capturing Display",
                        captureWidth, captureHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        surface, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;

        // Identity until the first frame overwrites it with the SurfaceTexture's transform.
        Matrix.setIdentityM(transformMatrix, 0);
        return true;
    }

    public interface RecorderCallback {
        void onStarted(ScreenVideoRecorder recorder);
        void onStopped(ScreenVideoRecorder recorder);
        void onError(ScreenVideoRecorder recorder);
    }

    /**
     * Runs on the main looper and holds its recorder weakly, so a queued message does not keep the
     * recorder alive. It also serves as the video encoder's listener.
     */
    private static class FrameHandler extends Handler implements VideoEncoder.EncoderListener {
        private WeakReference<ScreenVideoRecorder> owner;

        public FrameHandler(ScreenVideoRecorder owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<ScreenVideoRecorder>(owner);
        }

        @Override
        public void onFrameTimeUpdate(long pts) {
            // The 64-bit pts is split into its high and low 32-bit halves to fit the message's two
            // int arguments.
            Message msg = obtainMessage(2,
                                        (int) (pts >> 32),
                                        (int) (pts & 0xFFFFFFFF));
            sendMessage(msg);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean onFrameEncoded(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
            ScreenVideoRecorder recorder = owner.get();
            if (recorder.stopping ||
                    recorder.muxer == null)
                return true;

            long writeStartTime = System.currentTimeMillis();
            // Paused time is removed from the timestamp, e.g. 5,000,000 us with 1000 ms paused
            // gives 4,000,000 us. If that falls below the last written timestamp, 15,000 us is
            // added to the last one instead, so timestamps never decrease.
            if (bufferInfo.presentationTimeUs - recorder.totalPausedMs * 1000L < recorder.lastPtsUs)
                bufferInfo.presentationTimeUs = recorder.lastPtsUs + 15 * 1000;
            else
                bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - recorder.totalPausedMs * 1000L;
            recorder.lastPtsUs = bufferInfo.presentationTimeUs;

            // Going past maxDurationUs records error -4, posts 1006 to release the recorder and
            // returns false without writing the frame.
            if (bufferInfo.presentationTimeUs > recorder.maxDurationUs) {
                Logger.warn("GLVideoView", "file size is more than max duration:" + recorder.maxDurationUs);
                recorder.errorCode = -4;
                recorder.controlHandler.sendEmptyMessage(1006);
                return false;
            }
            recorder.muxer.writeVideoData(data, bufferInfo);
            long encodeTime = System.currentTimeMillis() - writeStartTime;
            recorder.avgWriteTimeMs = (int) ((recorder.avgWriteTimeMs* 4 + encodeTime) / 5L);
            return true;
        }

        @Override
        public void onSpsPpsReceived(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
            ScreenVideoRecorder recorder = owner.get();
            // Only the first configuration is kept; it is handed to the muxer when one is open.
            if (recorder.spsPpsBuffer == null) {
                recorder.spsPpsBuffer = new byte[bufferInfo.size];
                data.get(recorder.spsPpsBuffer);
                if (recorder.muxer != null)
                    recorder.muxer.nativeSetSpsAndPps(recorder.spsPpsBuffer);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenVideoRecorder recorder = owner.get();
            if (recorder == null)
                Logger.warn("GLVideoView", "Got message for dead view");
            else {
                // Message 1 draws a frame. Message 2 carries a timestamp from onFrameTimeUpdate
                // and is ignored here. Any other code throws.
                switch (msg.what) {
                    case 1:
                        recorder.drawFrame();
                        break;
                    case 2:
                        break;
                    default:
                        throw new RuntimeException("Unknown message " + msg.what);
                }
            }
        }
    }

    private static class ControlHandler extends Handler {
        private WeakReference<ScreenVideoRecorder> owner;

        public ControlHandler(ScreenVideoRecorder obj) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<ScreenVideoRecorder>(obj);
        }

        @Override /* runs on UI thread */
        public void handleMessage(Message msg) {
            ScreenVideoRecorder recorder = owner.get();
            if (recorder == null) {
                Logger.warn("GLVideoView", "Got message for dead view");
                return;
            }
            // 2003 reports an audio error to the callback without stopping. 2002 and 1006 both
            // release the recorder; for 2002 the error code -6 is set, and the release happens,
            // only when a callback is present.
            switch (msg.what) {
                case 2003:
                    if (recorder.callback != null)
                        recorder.callback.onError(recorder);
                    break;
                case 2002:
                    if (recorder.callback == null)
                        return;
                    recorder.errorCode = -6;
                    recorder.release();
                    break;
                case 1006:
                    recorder.release();
                    break;
            }

        }
    }
}
