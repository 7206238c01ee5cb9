/*
 * Reports a permission result to the game as message 81 through IZTLibBase.sendMessage, always
 * with errcode 0.
 */
package com.quadania.mobileappsdk.sdk.permission;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

@Keep
public final class GAPermissionManager {

    private GAPermissionManager() {
    }

    /**
     * Tells the game the permission prompt is over: message 81 {type:"permission", msg:permissions}.
     */
    public static void sendMsg(String permissions) {
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        message.put("type", "permission");
        // A null string is sent as empty, so the message always carries a msg value.
        message.put("msg", permissions == null ? "" : permissions);
        IZTLibBase.getInstance().sendMessage(81, message);
    }
}
