/*
 * Runs one shared recorder and one shared player for voice clips, and reports results to a
 * listener through a Handler. A recording goes to the given path, or to a default file under
 * external storage when none is given. A Timer ends it after the given number of seconds unless
 * stopRecording or cancelRecordingVoice comes first. Stopping posts either an error for a missing
 * file or a completion with the path and a duration based on file size.
 */
package com.dalravik.Record;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GameVoiceManager {
	private static GameVoiceManager instance;
	
	private GameVoiceListener listener;
	/**
	 * Bound to the looper of the thread that first calls getInstance, so all listener callbacks
	 * run on that thread.
	 */
	private Handler handler = new Handler();
	private Timer timer;
	
	private GameVoiceRecorder recorder = new GameVoiceRecorder();
	private GameVoicePlayer player = new GameVoicePlayer();
	
	private GameVoiceManager() {
	}
	
	private void createDirectory(String voicePath) {
        File dir = new File(voicePath);
        if (!dir.exists()) {
            dir.mkdirs();// 新建文件夹
        }
    }
	
	private String getDefaultFilePath() {
		return Environment.getExternalStorageDirectory().toString() + "/qiuqiu_voice/qiuqiu.amr";
	}
	
	public static GameVoiceManager getInstance() {
        if (instance == null) {
        	instance = new GameVoiceManager();
        }
        return instance;
    }
	
	public boolean cancelRecordingVoice() {
		boolean result = false;
		// Returns true only when a recording was running. Unlike stopRecording, it posts no
		// listener callback.
		if (recorder.recording) {
			result = true;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			recorder.stopRecording();
		}
		return result;
	}
	
	public void setGameVoiceListener(GameVoiceListener listener) {
		this.listener = listener;
	}
	
	public void startPlayVoice() {
		startPlayVoice(null);
	}
	
	public void startPlayVoice(String fullpath) {
		String path = fullpath;
		if (TextUtils.isEmpty(path)) {
			path = getDefaultFilePath();
		}
		File file = new File(path);
		// A missing file means no playback and no callback.
		if (file.exists()) {
			player.startPlayFile(path);
		}
	}
	
	public void startRecording(int time) {
		startRecording(time, null);
	}
	
	public void startRecording(int time, String fullpath) {
		if (recorder.recording) {
			return;
		}
		String path = fullpath;
		if (TextUtils.isEmpty(path)) {
			path = getDefaultFilePath();
		}
		createDirectory(path);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		recorder.startRecording(path);
		if (!recorder.recording) {
			// The recorder could not start: the listener hears it and no timer is set.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRecordError("录音启动失败！", 0);
					}
				}
			});
			return;
		}
		timer = new Timer(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer = null;
				stopRecording();
			}
		};
		// The delay is in milliseconds, so time 10 stops after 10000 ms. The task clears timer
		// before stopping, so stopRecording finds nothing to cancel.
		timer.schedule(task, time * 1000);
	}
	
	public void stopPlayVoice() {
		player.stopPlaying();
	}
	
	public void stopRecording() {
		// A second call, or one after the timer has fired, returns here without any callback.
		if (!recorder.recording) {
			return;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		recorder.stopRecording();
		final String path = recorder.getFilePath();
		File file = new File(path);
		if (!file.exists()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRecordError("录制的音频文件不存在！", 0);
					}
				}
			});
		} else {
			// Integer division of the byte size: a 30000-byte file reports 20, and anything under
			// 1500 bytes reports 0.
			final int duration = (int)(file.length() / 1500);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onRecordCompletion(path, duration);
					}
				}
			});
		}
	}
}
