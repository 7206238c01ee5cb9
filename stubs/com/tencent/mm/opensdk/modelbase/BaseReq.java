// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a request to or from WeChat.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * Lacks the OpenSDK's abstract checkArgs.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** Writes the request as WeChat hands it over in an Intent's extras. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_COMMAND_TYPE, getType());
        bundle.putString(BaseResp.KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(BaseResp.KEY_TRANSACTION);
    }
}
