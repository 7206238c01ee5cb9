/*
 * Callbacks that report a finished voice recording or a recording error.
 */
package com.dalravik.Record;

public interface GameVoiceListener {
    // 录音完成：文件路径和按文件大小估算的时长
    void onRecordCompletion(String path, int duration);

    void onRecordError(String msg, int state);
}
