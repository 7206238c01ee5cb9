/*
 * Carries a numeric error code with a JSON payload that is filled through put calls that never
 * throw. errcode starts at -1 until a caller sets it.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class ZTMessage {
    public int errcode = -1;

    /**
     * getJson_obj hands out this same object, so later puts show up in any reference already
     * taken.
     */
    private JSONObject json_obj = new JSONObject();

    public JSONObject getJson_obj() {
        return json_obj;
    }

    public ZTMessage() {

    }

    public void put(String key, int value) {
        try {
            this.json_obj.put(key, value);
        } catch (JSONException e) {
            // JSONException is only printed, so a rejected entry is simply left out.
            e.printStackTrace();
        }

    }

    public void put(String key, Object value) {
        try {
            this.json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            this.json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setJson_obj(JSONObject json_obj) {
        this.json_obj = json_obj;
    }
}
