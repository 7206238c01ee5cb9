// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat asking the app to show a message it shared.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            // Only messageExt makes the round trip, while the OpenSDK's request carries the whole
            // message.
            bundle.putString("_wxobject_message_ext", message == null ? null : message.messageExt);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            message = new WXMediaMessage();
            message.messageExt = bundle.getString("_wxobject_message_ext");
        }
    }
}
