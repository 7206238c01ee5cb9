/*
 * Implements RalviDorKit over the ralvidor-sdk natives. RalviDorKit.create and registerActivity
 * pick the constructor, and later factory calls land in attachEventHandler or attachActivity on
 * the same instance. Both constructors pass their Context to nativeRegisterAndroidJVM, but only
 * the handler path calls nativeInitialize. A few wrappers do more than pass through: the short
 * joinRoom supplies role 0, and starting and stopping the screen recorder share
 * nativeStartScreenRecorder with a true or false flag.
 */
package com.ralvidor.rtc.internal;

import android.app.Activity;
import android.content.Context;

import com.ralvidor.rtc.RalviDorEventHandler;
import com.ralvidor.rtc.RalviDorKit;
import com.ralvidor.rtc.utils.Logger;

/**
 * Thin layer over the ralvidor-sdk native library. Each public method forwards to one native call
 * and returns its result unchanged. Activity and event handler registration go through
 * RalviDorInternal.
 */
public class RalviDorImpl extends RalviDorKit {
    /**
     * Set by both constructors; attachEventHandler does not replace it.
     */
    private Context context;

    /**
     * Used when registerActivity runs before any create: the JVM is registered and the Activity
     * recorded, but nativeInitialize is not called here.
     */
    public RalviDorImpl(Activity activity) {
        this.context = activity;
        nativeRegisterAndroidJVM(activity);
        RalviDorInternal.getInstance().registerActivity(activity);
    }

    public RalviDorImpl(Context context, RalviDorEventHandler eventHandler) {
        this.context = context;

        nativeRegisterAndroidJVM(context);
        int ret = nativeInitialize();
        // The handler is registered whatever nativeInitialize returned; a failure is only logged,
        // and create still returns this instance.
        RalviDorInternal.getInstance().registerEventHandler(eventHandler);
        // Any result of zero or below counts as failure.
        if (ret <= 0) {
            Logger.error("RalviDorImpl", "init error!");
        }
    }

    /**
     * The context argument is not used; only the handler is passed on, and this instance keeps the
     * Context it was built with.
     */
    public void attachEventHandler(Context context, RalviDorEventHandler eventHandler) {
        RalviDorInternal.getInstance().registerEventHandler(eventHandler);
    }
    /**
     * Called by RalviDorKit.registerActivity when an instance already exists; it goes to
     * RalviDorInternal.registerActivity, while setActivity goes to resetActivity.
     */
    public void attachActivity(Activity activity){
        RalviDorInternal.getInstance().registerActivity(activity);
    }
    /**
     * The only path to resetActivity in this code; it is reached through the public API, not
     * through the factories.
     */
    public void setActivity(Activity activity) {
        RalviDorInternal.getInstance().resetActivity(activity);
    }

    /**
     * Receives whichever Context the constructor got, either an Activity or the context passed to
     * create.
     */
    private native void nativeRegisterAndroidJVM(Context context);

    /**
     * Called only from the handler-path constructor, once per instance.
     */
    private native int nativeInitialize();

    private native boolean nativeIsMicEnabled(int roomType);

    private native boolean nativeIsRoomEntered(int roomType);

    private native int nativeJoinRoom(String account, String roomName, long roomId, int roomType, int role);

    private native int nativeChangeRoomType(int oldRoomType, int newRoomType);

    private native int nativeSetUserRole(int role, int roomType);

    private native int nativeLeaveRoom(int roomType);

    private native int nativeChangeRoom(String account, String roomName, int roomType);

    private native int nativeSetMicVolume(int volume);

    private native int nativeGetMicVolume();

    /**
     * Like the parameter and screen-encoder calls, this returns nothing, so the wrapper has no
     * status to pass back.
     */
    private native void nativeEnableStereo(boolean enable);

    private native int nativeEnableLoudspeaker(boolean enable);

    private native int nativeEnableMic(boolean enable, int roomType);

    private native int nativeEnableLoopBack(boolean enable);

    private native int nativeEnableNetworkConnect(boolean enable);

    private native int nativeGetRoomType();

    private native int nativeSwitchCommunicationMode(boolean enable);

    private native int nativeSetSpeakerVolume(int roomType, int volume);

    private native int nativeGetSpeakerVolume(int roomType);

    private native int nativeEnableRemoteUserSpeaker(long userId, boolean enable, int roomType);

    private native int nativeEnableAudioVolumeIndication(int interval, int smooth);

    private native int nativeSetStreamVolume(int volume);

    private native void nativeSetParameters(String parameters);

    private native void nativeSetParameter(String key,String param);


    private native int nativeSetLocalPosition(int angle, int height, int polar);

    private native int nativeStartMusic(String filePath, boolean loop, int type, int repeat);

    private native int nativePauseMusic(boolean pause, int id);

    private native int nativeMuteMusic(boolean mute, int id);

    private native int nativeSetMusicVolume(int id, int volume);

    private native int nativeSetMusicPosition(int id, int pos);

    private native int nativeGetMusicPosition(int id);

    private native int nativeGetMusicDuration(int id);

    private native int nativeStopMusic(int id);

    /**
     * The boolean selects start (true) or stop (false).
     */
    private native int nativeStartScreenRecorder(boolean enable);

    private native int nativePauseScreenRecorder(boolean enable);

    private native void nativeSetScreenEncoderParam(int width, int height, int fps, int bitrate, int mode);

    private native void nativeReleaseScreenRecorder();

    /**
     * Delegates with role 0, so joinRoom(a, r, 7, t) behaves like joinRoom(a, r, 7, t, 0).
     */
    public int joinRoom(String account, String roomName, long roomId, int roomType) {
        return nativeJoinRoom(account, roomName, roomId, roomType, 0);
    }

    public int joinRoom(String account, String roomName, long roomId, int roomType, int role) {
        return nativeJoinRoom(account, roomName, roomId, roomType, role);
    }

    public int setUserRole(int role, int roomType) {
        return nativeSetUserRole(role, roomType);
    }

    public int leaveRoom(int roomType) {
        return nativeLeaveRoom(roomType);
    }

    public int changeRoom(String account, String roomName, int roomType) {
        return nativeChangeRoom(account, roomName, roomType);
    }

    public int changeRoomType(int oldRoomType, int newRoomType) {
        return nativeChangeRoomType(oldRoomType, newRoomType);
    }

    public int getRoomType() {
        return nativeGetRoomType();
    }

    public boolean isRoomEntered(int roomType){
        return nativeIsRoomEntered(roomType);
    }

    public int setMicVolume(int volume) {
        return nativeSetMicVolume(volume);
    }

    public int getMicVolume() {
        return nativeGetMicVolume();
    }

    public void enableStereo(boolean enable) {
        nativeEnableStereo(enable);
    }

    public int enableLoudspeaker(boolean enable) {
        return nativeEnableLoudspeaker(enable);
    }

    public int enableLoopBack(boolean enable) {
        return nativeEnableLoopBack(enable);
    }

    public int enableNetworkConnect(boolean enable) {
        return nativeEnableNetworkConnect(enable);
    }

    /**
     * The parameter is named proximity here and on in RalviDorKit; it is passed unchanged.
     */
    public int switchCommunicationMode(boolean proximity) {
        return nativeSwitchCommunicationMode(proximity);
    }

    public int enableMic(boolean bEnable, int roomType) {
        return nativeEnableMic(bEnable, roomType);
    }

    public boolean isMicEnabled(int roomType) {
        return nativeIsMicEnabled(roomType);
    }

    public int setSpeakerVolume(int roomType, int volume) {
        return nativeSetSpeakerVolume(roomType, volume);
    }

    public int getSpeakerVolume(int roomType) {
        return nativeGetSpeakerVolume(roomType);
    }

    public int enableRemoteUserSpeaker(long userId, boolean enable, int roomType) {
        return nativeEnableRemoteUserSpeaker(userId, enable, roomType);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return nativeEnableAudioVolumeIndication(interval, smooth);
    }

    public int setStreamVolume(int volume) {
        return nativeSetStreamVolume(volume);
    }

    public void setParameters(String parameters) {
        nativeSetParameters(parameters);
    }

    public void setParameter(String key,String parameter) {
        nativeSetParameter(key,parameter);
    }

    public int setLocalPosition(int angle, int height, int polar) {
        return nativeSetLocalPosition(angle, height, polar);
    }

    public int startMusic(String filePath, boolean loop, int type, int repeat) {
        return nativeStartMusic(filePath, loop, type, repeat);
    }

    public int stopMusic(int id) {
        return nativeStopMusic(id);
    }

    public int pauseMusic(boolean pause, int id) {
        return nativePauseMusic(pause, id);
    }

    public int muteMusic(boolean mute, int id) {
        return nativeMuteMusic(mute, id);
    }

    public int setMusicVolume(int id, int volume) {
        return nativeSetMusicVolume(id, volume);
    }

    public int setMusicPosition(int id, int pos) {
        return nativeSetMusicPosition(id, pos);
    }

    public int getMusicPosition(int id) {
        return nativeGetMusicPosition(id);
    }

    public int getMusicDuration(int id) {
        return nativeGetMusicDuration(id);
    }

    public int startScreenRecorder() {
        return nativeStartScreenRecorder(true);
    }

    public int pauseScreenRecorder(boolean pause) {
        return nativePauseScreenRecorder(pause);
    }
    /**
     * Arguments keep their order; the wrapper's frameRate and orient become the native fps and
     * mode.
     */
    public void setScreenEncoderParam(int width, int height, int frameRate, int bitrate, int orient) {
        nativeSetScreenEncoderParam(width, height, frameRate, bitrate, orient);
    }

    public void releaseScreenRecorder() {
        nativeReleaseScreenRecorder();
    }

    /**
     * Stops through the start entry point with false rather than through a separate native stop
     * call.
     */
    public int stopScreenRecorder() {
        return nativeStartScreenRecorder(false);
    }


    /**
     * System.loadLibrary throws UnsatisfiedLinkError when the library cannot be loaded, so this
     * returns true or throws and the checks in RalviDorKit never see false. Loading an already
     * loaded library again does nothing, so calling this on every create is fine.
     */
    public static synchronized boolean loadNativeLibrary() {
        // On Android the name maps to libralvidor-sdk.so.
        System.loadLibrary("ralvidor-sdk");

        return true;
    }
}
