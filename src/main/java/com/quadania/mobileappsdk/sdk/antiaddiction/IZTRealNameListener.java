/*
 * A callback contract with one method taking an int code and a JSON result.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public interface IZTRealNameListener
{
    void onFinished(int code, JSONObject result);
}
