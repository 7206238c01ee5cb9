/*
 * Turns a JSON event string into plain fields that callers read through the getters. parse fills
 * the common fields from the top level. It then reads the string held in data as a nested JSON
 * object whose keys depend on evtType; for any other code only the common fields are set.
 */
package com.ralvidor.rtc.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackEvent {
    private int evtType;
    private String message;
    private int statusCode;
    private String data;
    private String roomId;
    private String userId;
    private String filePath;
    private int newRoomAudioType;
    private int weight;
    private int loss;
    private int delay;

    /**
     * optString and optInt give an empty string and 0 for missing keys, so only malformed JSON
     * throws. For codes 1006, 1010, 1015 and 1016, a data value that is not a JSON object throws
     * after the common fields are set; for example evtType 1010 with data "" throws with evtType
     * already 1010.
     */
    public void parse(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        message = jo.optString("message");
        evtType = jo.optInt("evtType");
        statusCode = jo.optInt("statusCode");
        data = jo.optString("data");
        switch (evtType) {
            case 1006:
                JSONObject user = new JSONObject(data);
                roomId = user.optString("roomId");
                userId = user.optString("userId");
                break;
            case 1010:
                jo = new JSONObject(data);
                filePath = jo.optString("filePath");
                break;
            case 1016:
                JSONObject quality = new JSONObject(data);
                weight = quality.optInt("weight");
                loss = quality.optInt("loss");
                delay = quality.optInt("delay");
                break;
            case 1015:
                JSONObject type = new JSONObject(data);
                newRoomAudioType = type.optInt("newRoomAudioType");
                break;
            default:
                break;
        }
    }

    public int getEvtType(){
        return evtType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRoomId () {
        return roomId;
    }

    public String getUserId () {
        return userId;
    }

    public String getData() {
        return data;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getNewRoomAudioType() {
        return newRoomAudioType;
    }

    public int getWeight() {
        return weight;
    }

    public int getLoss() {
        return loss;
    }

    public int getDelay() {
        return delay;
    }
}
