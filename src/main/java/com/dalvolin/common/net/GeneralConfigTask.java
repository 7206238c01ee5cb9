/*
 * Config task that fetches the general configuration through BaseConfigTask, supplying its path
 * and name, and forwards each received key and value to a StatsReporter.
 */
package com.dalvolin.common.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalvolin.common.stats.StatsReporter;

/**
 * 访问服务端，查询通用配置，并将配置项写入 Stats
 */
public class GeneralConfigTask extends BaseConfigTask {

    private final StatsReporter sink;

    protected GeneralConfigTask(ConfigLoader.ConfigCallback callback, StatsReporter sink) {
        super(callback);
        this.sink = sink;
    }

    /**
     * 启动通用配置的查询任务
     *
     * @param callback 回调对象，用来返回上层调用结果
     */
    public static void start(ConfigLoader.ConfigCallback callback, StatsReporter sink) {
        // The constructor is protected, so this is the entry point; the new task is handed to the
        // inherited launch.
        launch(new GeneralConfigTask(callback, sink));
    }

    @Override
    protected void putValue(@NonNull String key, String value) {
        // Empty keys are dropped; values pass through even when empty or null.
        if (!TextUtils.isEmpty(key)) {
            this.sink.put(key, value);
        }
    }

    @NonNull
    @Override
    protected String getConfigPath() {
        return "configs/general";
    }

    @NonNull
    @Override
    protected String getConfigName() {
        return "general";
    }

}
