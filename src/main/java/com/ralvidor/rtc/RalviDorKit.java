/*
 * Entry point for the voice engine. The static factories load the native library, then either
 * build the shared RalviDorImpl or register the new handler or Activity on the existing one. The
 * abstract methods form the API that RalviDorImpl implements with native calls. Both factories are
 * synchronized on the class, so concurrent first calls build only one instance.
 */
package com.ralvidor.rtc;

import android.app.Activity;
import android.content.Context;

import com.ralvidor.rtc.internal.RalviDorImpl;

/**
 * Public voice API. create and registerActivity share one RalviDorImpl for the whole process.
 */
public abstract class RalviDorKit {

    /**
     * Null until the first successful create or registerActivity; it is only assigned while null,
     * so every later call reuses the same object.
     */
    private static RalviDorImpl impl;

    public static synchronized RalviDorKit create(Context context, RalviDorEventHandler eventHandler) {
        // Returns null only for a null context: loadNativeLibrary either returns true or throws
        // UnsatisfiedLinkError, which propagates out of create.
        if (context == null || !RalviDorImpl.loadNativeLibrary()) {
            return null;
        }

        if (impl == null) {
            impl = new RalviDorImpl(context, eventHandler);
        } else {
            // When registerActivity built the instance first, this path only swaps the handler, so
            // the two-argument constructor and its nativeInitialize call do not run.
            impl.attachEventHandler(context, eventHandler);
        }

        return impl;
    }

    public static synchronized void registerActivity(Activity activity) {
        // A null Activity is ignored silently, since there is no return value to report it.
        if (activity == null || !RalviDorImpl.loadNativeLibrary()) {
            return ;
        }

        if (impl == null) {
            impl = new RalviDorImpl(activity);
        } else {
            impl.attachActivity(activity);
        }
    }

    public abstract void setActivity(Activity activity);

    /**
     * RalviDorImpl forwards this form with role 0.
     */
    public abstract int joinRoom(String account, String roomName, long roomId, int roomType);

    public abstract int joinRoom(String account, String roomName, long roomId, int roomType, int role);

    public abstract int setUserRole(int role, int roomType);

    public abstract int leaveRoom(int roomType);

    public abstract int changeRoom(String account, String roomName, int roomType);

    public abstract int switchCommunicationMode(boolean on);

    public abstract int changeRoomType(int oldRoomType, int newRoomType);

    public abstract int getRoomType();

    public abstract boolean isRoomEntered(int roomType);

    public abstract int setMicVolume(int volume);

    public abstract int getMicVolume();

    public abstract void enableStereo(boolean enable);

    public abstract int enableLoudspeaker(boolean enable);

    public abstract int enableLoopBack(boolean enable);

    public abstract int enableMic(boolean bEnable, int roomType);

    public abstract boolean isMicEnabled(int roomType);

    public abstract int setSpeakerVolume(int roomType, int volume);

    public abstract int getSpeakerVolume(int roomType);

    public abstract int enableRemoteUserSpeaker(long userId, boolean speaker, int roomType);

    public abstract int setStreamVolume(int volume);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int setLocalPosition(int angle, int height, int polar);

    public abstract int setMusicVolume(int id, int volume);

    public abstract int setMusicPosition(int id, int pos);

    public abstract int getMusicPosition(int id);

    public abstract int getMusicDuration(int id);

    public abstract int startMusic(String filePath, boolean loop, int type, int repeat);

    public abstract int stopMusic(int id);

    public abstract int pauseMusic(boolean pause, int id);

    public abstract int muteMusic(boolean mute, int id);

    public abstract void setParameters(String parameters);

    public abstract void setParameter(String key,String param);

    public abstract int enableNetworkConnect(boolean enable);

    /**
     * In RalviDorImpl, start and stop both call nativeStartScreenRecorder, with true and false.
     */
    public abstract int startScreenRecorder();

    public abstract void setScreenEncoderParam(int width, int height, int frameRate, int bitrate, int orient);

    public abstract int pauseScreenRecorder(boolean pause);

    public abstract int stopScreenRecorder();

    public abstract void releaseScreenRecorder();
}
