/*
 * Callback receiving a request id, an error code and a JSON result.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public interface IZTListener {
    void onFinished(int id, int errcode, JSONObject json);
}
