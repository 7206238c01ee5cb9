/*
 * Builds tracking events and forwards them either to a data SDK class found by reflection or to
 * IZTLibBase.onGAEvent together with the game id. Every public method catches any Throwable and
 * only logs it. As a result, a missing data SDK class or a JSON error never reaches the caller.
 */
package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;

/**
 * SDK tracking points, handed to the data SDK (reached by name, as the tree does).
 */
@Keep
public final class ZTBuriedPoint {

    private ZTBuriedPoint() {
    }

    /**
     * Client error point pt.8001: {platform, position, code, msg}.
     */
    public static void clientBuriedPoint8001(int platform, String position, int code, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("platform", platform);
            object.put("position", position);
            object.put("code", code);
            object.put("msg", msg);
            // The object is serialized first because event takes its payload as JSON text.
            event("pt.8001", object.toString());
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "clientBuriedPoint8001: " + t);
        }
    }

    public static void sdkBuriedPoint(String eventId, String json) {
        try {
            event(eventId, json);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "sdkBuriedPoint: " + t);
        }
    }

    /**
     * As sdkBuriedPoint, through the game-id event of IZTLibBase.
     */
    public static void sdkBuriedPointWithGameId(String eventId, String json) {
        try {
            // The game id is read on every call, so it reflects whatever ZTGiantTools holds at
            // that moment.
            IZTLibBase.getInstance().onGAEvent(ZTGiantTools.getGameId(), eventId, json, 0, true);
        } catch (Throwable t) {
            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "sdkBuriedPointWithGameId: " + t);
        }
    }

    private static void event(String eventId, String json) {
        // The class is resolved by name at call time, and its instance method gets the library
        // context before event receives the id, the payload and the trailing 0 and true as given.
        ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                .method("instance", IZTLibBase.getInstance().getContext())
                .method("event", eventId, json, 0, true);
    }
}
