/*
 * Maps a file name to an OkHttp MediaType using the JDK's extension-based file name map.
 */
package com.quadania.mobileappsdk.http.httpservice.utils;

import androidx.annotation.Keep;

import java.net.URLConnection;

import okhttp3.MediaType;

@Keep
public final class ZTMime {

    private ZTMime() {
    }

    /**
     * The media type of a file name, application/octet-stream when unknown.
     */
    public static MediaType guessMimeType(String fileName) {
        // A null name skips the lookup, and an unknown extension also yields null, so both fall
        // back to the octet-stream type below.
        String type = fileName == null ? null : URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }
}
