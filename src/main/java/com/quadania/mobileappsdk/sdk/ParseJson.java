/*
 * Turns a login JSON answer into a ZTSDK with openid, account and token filled.
 */
package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public final class ParseJson {

    private ParseJson() {
    }

    /**
     * Reads the SDK server's login answer: openid and account from "entity" (openid also at the
     * top level), token at the top level.
     */
    public static ZTSDK parseJson4(JSONObject data) {
        ZTSDK sdk = new ZTSDK();
        JSONObject entity = data.optJSONObject("entity");
        // A missing entity becomes an empty object, so every lookup falls through to the top-level
        // value.
        if (entity == null) {
            entity = new JSONObject();
        }
        sdk.openid = entity.optString("openid", data.optString("openid"));
        sdk.account = entity.optString("account", data.optString("account"));
        // Token prefers the top level, the reverse of openid and account; a key absent in both
        // places yields an empty string.
        sdk.token = data.optString("token", entity.optString("token"));
        return sdk;
    }
}
