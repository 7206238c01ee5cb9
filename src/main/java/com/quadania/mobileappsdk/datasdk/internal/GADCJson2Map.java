/*
 * Copies the top-level members of a JSON object into a GADCHashMap as they are: nested objects,
 * arrays and JSON null stay as org.json values.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GADCJson2Map {

    /**
     * 把 JSON 对象的第一层键值放进 GADCHashMap；不是 JSON 对象时抛出 JSONException。
     */
    public static GADCHashMap json2MapO(String json) throws JSONException {
        GADCHashMap map = new GADCHashMap();
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
