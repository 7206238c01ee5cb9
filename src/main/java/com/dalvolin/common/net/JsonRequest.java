/*
 * Base for downloads whose JSON reply carries a list string. After a download completes with new
 * data, the extracted list is reported to a StatsReporter under the subclass's event name.
 * requestList is a synchronous path: it builds a request through a factory, downloads, processes
 * the result and, if it is valid, returns the same extracted string.
 */
package com.dalvolin.common.net;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.Nullable;

import com.dalvolin.common.IoUtils;
import com.dalvolin.common.stats.StatsReporter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用于JSON请求类的基类
 */
public abstract class JsonRequest extends DataDownloader {

    public interface JsonRequestFactory {

        JsonRequest create(ConfigCallback configCallback, StatsReporter statistics);

    }

    protected JsonRequest(ConfigCallback configCallback, StatsReporter statistics) {
        super(configCallback);
        this.statistics = statistics;
    }

    @Override
    protected void onDownloadComplete(@Nullable DownloadResult response) {
        super.onDownloadComplete(response);
        // Null or unchanged data is not reported, but super runs first in either case.
        if (response == null || !response.isNewData) {
            return;
        }
        statistics.report(
                0,
                getEventName(),
                extractList(response));
    }

    protected abstract String getEventName();


    /**
     * Reads the top-level object, skips every member until "list", and returns that value with a
     * trailing comma added. So "a,b" becomes "a,b,", while "a,b," and an empty string come back
     * unchanged. Returns null for empty data, a missing key or unparsable JSON. The reader is
     * closed in every case.
     */
    static String extractList(DownloadResult response) {
        if (response == null) {
            return null;
        }
        byte[] responseBody = response.getData();
        if (responseBody == null || responseBody.length == 0) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(responseBody)));
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if ("list".equals(name)) {
                    String result = jsonReader.nextString();
                    if (!TextUtils.isEmpty(result)) {
                        if (result.charAt(result.length()-1) != ',') {
                            result += ',';
                        }
                    }
                    return result;
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (IOException | RuntimeException | AssertionError ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(jsonReader);
        }
        return null;
    }

    public static String requestList(ConfigCallback configCallback, StatsReporter statistics, JsonRequestFactory factory) {
        JsonRequest request = factory.create(configCallback, statistics);
        DownloadResult response = request.downloadData();
        request.processResult(response);
        if (request.isValidResult(response)) {
            return extractList(response);
        }
        return null;
    }

    private final StatsReporter statistics;
}
