/*
 * Connects a native audio engine to the Android app. It routes audio between earpiece, speaker,
 * wired and Bluetooth devices, tracks microphone permission requests, starts and controls screen
 * recording, and turns native JSON events into calls on a registered RalviDorEventHandler. One
 * shared instance is used, and state such as the host activity, the audio routing helper and the
 * recording flag lives in static fields. Work that touches the UI or the routing helper is posted
 * to the main looper, so it runs in the order it was queued. Network changes and screen recording
 * results flow back through two listeners into native calls or the event path.
 */
package com.ralvidor.rtc.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvidor.rtc.RalviDorEventHandler;
import com.ralvidor.rtc.PermissionRequestFragment;
import com.ralvidor.rtc.network.NetworkListener;
import com.ralvidor.rtc.network.NetworkStateReceiver;
import com.ralvidor.rtc.network.NetworkUtils;
import com.ralvidor.rtc.utils.ContextUtils;
import com.ralvidor.rtc.utils.Logger;
import com.ralvidor.rtc.voiceengine.BuildInfo;
import com.ralvidor.rtc.voiceengine.GVAudioManager;
import com.ralvidor.screen.RecordCallback;
import com.ralvidor.screen.ScreenCaptureAssistantActivity;
import com.ralvidor.screen.ScreenRecordWrapper;
import com.ralvidor.video.prefs.SharedPrefs;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RalviDorInternal {
    private final static String TAG = "RalviDorInternal";

    /**
     * Eagerly built single instance returned by getInstance.
     */
    private final static RalviDorInternal instance = new RalviDorInternal();
    private static Activity currentActivity;
    /**
     * Created on the main thread by startAudioManager and cleared by stopAudioManager; posted
     * tasks check it for null because a stop may have run first.
     */
    private static GVAudioManager gvAudioManager = null;
    /**
     * Requested speaker state: set from the caller in enableLoudspeaker, and forced off in the
     * posted routing when a headset or Bluetooth device is present.
     */
    private static boolean loudspeakerOn = false;
    private RalviDorEventHandler eventHandler = null;
    /**
     * Stream given to the routing helper when it is created.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private AudioManager systemAudioManager = null;
    /**
     * Maximum of the music stream, used as the divisor in getStreamVolume; 15 stays until
     * startAudioManager reads the real value.
     */
    private int maxVolume = 15;
    /**
     * True when a Bluetooth headset was connected at start or enableEchoCancellation sets it;
     * setAudioMode then restores savedAudioMode instead of the mode it is given.
     */
    private boolean scoEnabled = false;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    // permission 相关
    private static PermissionRequestFragment permissionFragment = null;
    /**
     * Set once a permission fragment has been added; onPermissionsResult ignores results unless it
     * is set, and clears it.
     */
    private static boolean permissionRequestPending;

    /**
     * Set by startScreenRecord and cleared when a record status of type 0 arrives; it stops
     * capture from being launched twice.
     */
    private static boolean screenRecording = false;
    private static final String[] recordPermissions = {Manifest.permission.RECORD_AUDIO};


    public static class MainThreadHandler extends Handler {
        private static volatile MainThreadHandler instance = null;

        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Double-checked locking: the volatile field makes a handler built inside the lock visible
         * to threads that skip the lock. Every handler posts to the main looper.
         */
        public static MainThreadHandler getMainHandler() {
            if (instance == null) {
                synchronized (MainThreadHandler.class) {
                    if (instance == null) {
                        instance = new MainThreadHandler();
                    }
                }
            }
            return instance;
        }
    }


    public static RalviDorInternal getInstance() {
        return instance;
    }

    /**
     * Call this before the routing methods: until it runs systemAudioManager is null, so
     * enableLoudspeaker, getAudioMode and setAudioMode fall back. The music stream's maximum is
     * read whatever streamType is passed.
     */
    public void startAudioManager(final int streamType) {
        this.streamType = streamType;
        systemAudioManager = (AudioManager)ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (systemAudioManager != null) {
            maxVolume = systemAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Bluetooth is probed only when the permission is granted; otherwise scoEnabled and the
        // native media stream flag keep their earlier values.
        if (ContextCompat.checkSelfPermission(ContextUtils.getApplicationContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null != bluetoothAdapter) {
                // 蓝牙设备已连接
                if (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    //获取蓝牙耳机状态,设置set_android_media_stream=no
                    getInstance().setAndroidMediaStream(false);
                    scoEnabled = true;
                    if (null != systemAudioManager) {
                        // The current mode is saved so that setAudioMode can put it back while the
                        // headset is in use.
                        savedAudioMode = systemAudioManager.getMode();
                        Logger.e(TAG, "sco_mode:" + savedAudioMode);
                    }
                } else {
                    getInstance().setAndroidMediaStream(true);
                    scoEnabled = false;
                }
            }
        }

        // The helper is built on the main thread, and only if none exists, so repeated starts keep
        // the first helper and its stream type.
        MainThreadHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Create the audio manager only once
                if (gvAudioManager == null) {
                    gvAudioManager = GVAudioManager.create(ContextUtils.getApplicationContext());

                    gvAudioManager.start(new GVAudioManager.AudioManagerEvents() {
                        @Override
                        public void onAudioDeviceChanged(GVAudioManager.AudioDevice selectedAudioDevice,Set<GVAudioManager.AudioDevice> availableAudioDevices) {
                        }

                    }, RalviDorInternal.this.streamType);
                }
            }
        });

        // Registered synchronously, unlike the helper, so network callbacks can arrive before the
        // posted creation runs.
        NetworkStateReceiver.register(ContextUtils.getApplicationContext());
    }

    public void stopAudioManager() {
        // Teardown is queued behind any pending creation on the main looper, so a start followed
        // by a stop leaves no helper.
        MainThreadHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (gvAudioManager != null) {
                    gvAudioManager.stop();
                    gvAudioManager = null;
                }
            }
        });

        // The receiver is dropped at once, before the queued teardown runs.
        NetworkStateReceiver.unregister(ContextUtils.getApplicationContext());
        NetworkStateReceiver.clearReceiver();
    }

    /**
     * This or registerActivity must run before permission checks, since both initialise the
     * SharedPrefs that checkPermissions and onPermissionsResult read and write. Only this method
     * sets the handler; without a handler, events go to deliverMsgFromMainThread.
     */
    public void registerEventHandler(RalviDorEventHandler eventHandler) {
        NetworkStateReceiver.setListener(networkListener);
        ScreenRecordWrapper.getInstance().init(screenRecordListener);

        SharedPrefs.init(ContextUtils.getApplicationContext());
        this.eventHandler = eventHandler;
    }

    /**
     * Stores the activity that hosts the permission fragment and dialogs; without it
     * checkPermissionsImpl reports failure but never asks.
     */
    public void registerActivity(Activity activity) {
        NetworkStateReceiver.setListener(networkListener);
        ScreenRecordWrapper.getInstance().init(screenRecordListener);
        SharedPrefs.init(activity);
        currentActivity = activity;
    }

    /**
     * Swaps only the host activity and leaves the listeners and prefs as they are.
     */
    public void resetActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The positive button opens the app's settings through PermissionSettingsHelper;
     * onPermissionsResult shows this after repeated denials.
     */
    private void showPermissionDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("开启",(dialog, i)->{
            PermissionSettingsHelper.getInstance().openSettings(currentActivity);
        });
        builder.show();
    }

    private boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private static void requestPermissions() {
        if (currentActivity != null) {
            ActivityCompat.requestPermissions(currentActivity, recordPermissions, 1101);
        }
    }

    /**
     * Stops at the first permission not granted and returns false at once, even when it starts a
     * request; the answer comes later through onPermissionsResult. Type 1 asks with code 1101, any
     * other type with 1102.
     */
    public static boolean checkPermissionsImpl(Context context,String[] permissions,boolean request,int type) {
        boolean checkPass = true;
        for (String p: permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                checkPass = false;
                if (request && currentActivity != null) {
                    final int requestCode = (type == 1)?1101:1102;
                    // The fragment is added on the UI thread; commitAllowingStateLoss lets the add
                    // go through even after the activity has saved its state.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle requestBundle = new Bundle();
                            requestBundle.putInt("RequestCode", requestCode);
                            requestBundle.putStringArray("Permissions", recordPermissions);
                            permissionFragment = new PermissionRequestFragment();
                            permissionFragment.setArguments(requestBundle);

                            currentActivity.getFragmentManager()
                                    .beginTransaction()
                                    .add(permissionFragment, PermissionRequestFragment.class.getCanonicalName())
                                    .commitAllowingStateLoss();
                            permissionRequestPending = true;
                        }
                    });
                }
                break;
            }
        }
        return checkPass;
    }

    /**
     * Asks the user only on a real-time check and only if the audio request was never answered
     * before. Only type 1 reads that flag, so other types always ask on a real-time check.
     * Example: realTimeCheck true with the flag false sends a request; with the flag true it only
     * checks, silently.
     */
    private static boolean checkPermissions(int type,boolean realTimeCheck) {
        boolean audioPermissionAskedBefore = false;
        if (type == 1) {
            audioPermissionAskedBefore = SharedPrefs.getBoolean("GV_AUDIO_PERMISSION_FIRST",false);
        }
        boolean request = (audioPermissionAskedBefore == false && realTimeCheck == true);
        boolean checkResult = checkPermissionsImpl(ContextUtils.getApplicationContext(), recordPermissions,request,type);
        // A passing check resets the denial counter that onPermissionsResult uses to decide on the
        // settings dialog.
        if (checkResult) {
            SharedPrefs.putInt("GV_AUDIO_PERMISSION", 0);
        }
        return checkResult;
    }

    /**
     * Stores the SCO flag for setAudioMode, then passes the echo cancellation switch to native
     * code.
     */
    public void enableEchoCancellation(boolean active,boolean is_open_sco) {
        scoEnabled = is_open_sco;
        Logger.e(TAG,"enableEchoCancellation, is_open_sco:" + scoEnabled);
        nativeSetEchoCancellation(active);
    }

    /**
     * Returns false and changes nothing when no AudioManager is held yet; it is fetched now so the
     * next call can proceed.
     */
    public boolean enableLoudspeaker(boolean ringing,int audioMode) {
        if (null == systemAudioManager) {
            systemAudioManager = (AudioManager)ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            Logger.d(TAG,"Get audio Manager failed, Don't change audio routing");
            return false;
        }

        // -2 selects MODE_IN_COMMUNICATION; any other value goes to setMode unchanged.
        systemAudioManager.setMode((audioMode == -2)?AudioManager.MODE_IN_COMMUNICATION:audioMode);
        loudspeakerOn = ringing;
        if (null != gvAudioManager) {
            MainThreadHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // stopAudioManager may have torn the manager down since this was posted.
                    if (gvAudioManager == null)
                        return;
                    Set<GVAudioManager.AudioDevice> audioDevices = gvAudioManager.getAudioDevices();
                    // A wired or Bluetooth device forces the speaker off, and Bluetooth is
                    // selected whenever it is present.
                    if (audioDevices.contains(GVAudioManager.AudioDevice.WIRED_HEADSET) ||
                            audioDevices.contains(GVAudioManager.AudioDevice.BLUETOOTH)) {
                        loudspeakerOn = false;
                        GVAudioManager.AudioDevice bluetooth = GVAudioManager.AudioDevice.BLUETOOTH;
                        if (audioDevices.contains(bluetooth)) {
                            gvAudioManager.selectAudioDevice(bluetooth);
                        }
                    }

                    // The choice follows loudspeakerOn only when there are exactly two devices and
                    // they are earpiece and speaker; for example {EARPIECE, SPEAKER_PHONE} with
                    // ringing true selects the speaker.
                    if (audioDevices.size() == 2) {
                        GVAudioManager.AudioDevice earpiece = GVAudioManager.AudioDevice.EARPIECE;
                        if (audioDevices.contains(earpiece)) {
                            GVAudioManager.AudioDevice speakerPhone = GVAudioManager.AudioDevice.SPEAKER_PHONE;
                            if (audioDevices.contains(speakerPhone)) {
                                if (loudspeakerOn) {
                                    gvAudioManager.selectAudioDevice(speakerPhone);
                                } else {
                                    gvAudioManager.selectAudioDevice(earpiece);
                                }
                            }
                        }
                    }
                }
            });
        }

        // Runs at once with the caller's value; the posted routing above runs later on the main
        // thread.
        systemAudioManager.setSpeakerphoneOn(loudspeakerOn);
        return true;
    }

    /**
     * Returns -2 when no AudioManager is held and fetches one for the next call; setAudioMode and
     * enableLoudspeaker read -2 as MODE_IN_COMMUNICATION.
     */
    public int getAudioMode() {
        if (null == systemAudioManager) {
            systemAudioManager = (AudioManager)ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            Logger.d(TAG,"Get audio Manager failed, Don't change audio routing");
            return -2;
        }
        return systemAudioManager.getMode();
    }

    /**
     * Leaves the mode alone on one device model, and when no AudioManager is held yet.
     */
    public void setAudioMode(int audioMode) {
        String deviceMode = BuildInfo.getDeviceModel();
        if (deviceMode != null) {
            if (deviceMode.equals("vivo NEX A")==true) {
                return;
            }
        }

        if (null == systemAudioManager) {
            systemAudioManager = (AudioManager)ContextUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            Logger.d(TAG,"Set audio Manager failed, Don't change audio routing");
            return;
        }

        // With SCO in use, the mode saved at start wins over the argument: with saved 0 and
        // argument 3, mode 0 is set, and nothing changes if 0 is already current.
        int new_audio_mode = scoEnabled?savedAudioMode:audioMode;
        int mode = systemAudioManager.getMode();
        Logger.e(TAG,"setAudioMode, oldMode:" + mode + ", newMode:" + new_audio_mode);
        if (new_audio_mode == mode)
            return;

        if (new_audio_mode != -2) {
            systemAudioManager.setMode(new_audio_mode);
        } else {
            systemAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Scales the music stream to 0–100 with integer division: current 7 of max 15 gives 700/15 =
     * 46. Returns 100 when no AudioManager is held or the maximum is not positive.
     */
    public int getStreamVolume() {
        int volume = 100;
        if (null != systemAudioManager && maxVolume > 0) {
            int current_volume = systemAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = (current_volume * 100)/maxVolume;
            Logger.e(TAG,"getStreamVolume, max:" + maxVolume + ", volume:" + current_volume);
        }
        return volume;
    }

    /**
     * Hands the scaled volume to native code; before startAudioManager this sends 100.
     */
    public void setStreamVolume() {
        int volume = getStreamVolume();
        nativeSetStreamVolume(volume);
    }

    public void setAndroidMediaStream(boolean enabled) {
        nativeSetAndroidMediaStream(enabled);
    }

    /**
     * Parsing and dispatch run on the main thread. A parse failure is printed and the event still
     * goes out with whatever fields were read; fully malformed JSON leaves evtType 0, which
     * matches no case.
     */
    public void onCallBackEvent(final String message) {
        MainThreadHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final CallbackEvent event = new CallbackEvent();
                try {
                    event.parse(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a handler, known codes become typed callbacks and any other code, including
                // 2004 from screen recording, is dropped. Without a handler, the raw message goes
                // back to native code unchanged.
                if (null != eventHandler) {
                    switch (event.getEvtType()) {
                        case 1006://加入房间成功
                            eventHandler.onJoinRoomSuccess(event.getRoomId(), event.getUserId());
                            break;
                        case 1007://加入房间失败
                            eventHandler.onJoinRoomFailed(event.getStatusCode());
                            break;
                        case 1008://退出房间
                            eventHandler.onLeaveRoom(event.getStatusCode());
                            break;
                        case 1009:
                            // Volume indication passes the raw data string, not parsed fields.
                            eventHandler.onAudioVolumeIndication(event.getData());
                            break;
                        case 1010:
                            eventHandler.onMusicStop(true,event.getFilePath());
                            break;
                        case 1002:
                            if (null != eventHandler) {
                                eventHandler.onWarning(event.getStatusCode());
                            }
                            break;
                        case 1001:
                            if (null != eventHandler) {
                                eventHandler.onError(event.getStatusCode());
                            }
                            break;
                        case 1013:
                            eventHandler.onEnableMic(event.getStatusCode());
                            break;
                        case 1011:
                            // Codes 1011 and 1012 both report a room change, as true and false.
                            eventHandler.onChangeRoom(true);
                            break;
                        case 1012:
                            eventHandler.onChangeRoom(false);
                            break;
                        case 1014:
                            eventHandler.onDisableMic(true);
                            break;
                        case 1015:
                            // Takes statusCode from the top level and the new audio type from
                            // data.
                            eventHandler.onChangeRoomAudioType(event.getStatusCode(),event.getNewRoomAudioType());
                            break;
                        case 1016:
                            eventHandler.onChangeRoomQuality(event.getWeight(),event.getLoss(),event.getDelay());
                            break;
                        default:
                            break;
                    }
                } else {
                    getInstance().deliverMsgFromMainThread(event.getEvtType(),message);
                }
            }
        });
    }

    /**
     * Acts only while a request is pending, so repeated or stray results are ignored. Code 1101
     * marks the audio request as asked, which stops checkPermissions from asking again.
     */
    public void onPermissionsResult(boolean granted,int requestCode) {
        if (permissionRequestPending) {
            permissionRequestPending = false;

            if (currentActivity != null && permissionFragment != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentActivity.getFragmentManager().beginTransaction()
                                .remove(permissionFragment)
                                .commit();
                        permissionFragment = null;
                    }
                });
            }
            if (requestCode == 1101) {
                SharedPrefs.putBoolean("GV_AUDIO_PERMISSION_FIRST", true);
            }
            if (granted) {
                SharedPrefs.putInt("GV_AUDIO_PERMISSION",0);
            } else {
                // Counts denials: stored counts 0 and 1 only increase, so the settings dialog
                // first shows on the third denial in a row, when the stored count is 2.
                int denied_count = SharedPrefs.getInt("GV_AUDIO_PERMISSION", 0);
                if (denied_count > 1) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPermissionDialog("麦克风权限","需要使用麦克风才能和其他人进行音频通话");
                        }
                    });
                }
                ++denied_count;
                SharedPrefs.putInt("GV_AUDIO_PERMISSION",denied_count);
            }

            // Native code gets the actual current grant, not the granted argument, plus 1 for code
            // 1102 and 0 for any other code.
            nativePermissionsResult(hasPermission(ContextUtils.getApplicationContext(), Manifest.permission.RECORD_AUDIO),
                    (requestCode == 1102) ? 1 : 0);
        }
    }

    /**
     * Returns false below Lollipop. Starting launches the capture activity only when not already
     * recording, from the application context, which needs FLAG_ACTIVITY_NEW_TASK. Stopping goes
     * straight to the wrapper. The flag records the request at once, before capture actually
     * begins.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startScreenRecord(boolean record) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        if (record == true && screenRecording == false) {
            MainThreadHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(ContextUtils.getApplicationContext(), ScreenCaptureAssistantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextUtils.getApplicationContext().startActivity(intent);
                }
            });
        }

        if (record == false) {
            ScreenRecordWrapper.getInstance().stopRecorder();
        }
        screenRecording = record;
        return true;
    }

    /**
     * Below Lollipop it refuses only when not recording; otherwise it passes pause or resume to
     * the wrapper and returns true.
     */
    public boolean pauseScreenRecord(boolean pause) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecording == false)
                return false;
        }

        if (pause == true) {
            ScreenRecordWrapper.getInstance().pauseRecording();
        } else {
            ScreenRecordWrapper.getInstance().resumeRecording();
        }
        return true;
    }

    public void setScreenEncoderParam(int width, int height, int videoBitrate, int videoFrameRate, int iFrameInterval) {
        ScreenRecordWrapper.getInstance().setConfig(width, height, videoBitrate, videoFrameRate, iFrameInterval);
    }

    /**
     * Same guard as pauseScreenRecord; disabled set to true mutes the recording's audio.
     */
    public boolean resetScreenAudioRecord(boolean disabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (screenRecording == false)
                return false;
        }

        ScreenRecordWrapper.getInstance().setMuted(disabled);
        return true;
    }

    public void onRecordDataCb(int data_type, byte []array) {
    }

    public void releaseScreenRecorder() {
        ScreenRecordWrapper.getInstance().release();
    }

    /**
     * Network state reaches native code as an int: 0 on disconnect and the NetworkState ordinal on
     * connect, so reordering that enum changes the values native code sees.
     */
    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkDisconnected() {
            try {
                nativeSetNetworkType(0); //设置成none状态
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onNetworkConnected(NetworkUtils.NetworkState state) {
            try {
                nativeSetNetworkType(state.ordinal());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps each recording status in the same envelope that native events use, with the details as
     * a nested data string, and feeds it through onCallBackEvent. Type 0 clears screenRecording so
     * a later start can launch capture again.
     */
    private final RecordCallback screenRecordListener = new RecordCallback(){
        @Override
        public void onRecordStatus(int recordType, int errCode, int duration, String filePath){
            Logger.i(TAG, "onRecordStatus, type:"+recordType+",code:" + errCode + ", duration:" + duration + ",path:" + filePath);

            JSONObject jb = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("code", errCode);
                data.put("path", filePath);
                data.put("duration", duration);
                data.put("type", recordType);
                jb.put("evtType", 2004);
                jb.put("statusCode", 200);
                jb.put("message", "");
                jb.put("index", 0);
                jb.put("data", data.toString());
                if (recordType == 0) {
                    screenRecording = false;
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            onCallBackEvent(jb.toString());
        }
    };


    /* JNI native Methods*/
    private native int nativeSetStreamVolume(int volume);
    private native int nativeSetNetworkType(int type);
    private native void nativePermissionsResult(boolean isOk,int type);
    private native void nativeSetEchoCancellation(boolean enableAEC);
    private native void nativeSetAndroidMediaStream(boolean enableSco);

    /**
     * Receives, on the main thread, events that arrive while no handler is registered, with the
     * event code and the raw JSON.
     */
    public native void deliverMsgFromMainThread(int messageType,String message);
}
