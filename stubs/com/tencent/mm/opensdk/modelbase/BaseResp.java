// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat's answer to a request, carried in an Intent's extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final String KEY_TRANSACTION = "_wxapi_transaction";
    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";

    /**
     * Lacks the OpenSDK's ERR_UNSUPPORT (-5) and ERR_BAN (-6).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    /** Writes the answer as WeChat hands it to the app's entry activity. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
