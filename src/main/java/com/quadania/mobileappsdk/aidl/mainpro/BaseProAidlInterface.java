/*
 * Server side of the IWebAidlInterface binder interface; it keeps the Context it was built with,
 * and its handleWebAction accepts each call and does nothing.
 */
package com.quadania.mobileappsdk.aidl.mainpro;

import android.content.Context;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;

@Keep
public class BaseProAidlInterface extends IWebAidlInterface.Stub {

    private Context context;

    public BaseProAidlInterface(Context context) {
        this.context = context;
    }

    @Override
    public void handleWebAction(int processId, String name, String params, IWebAidlCallback resCallback) {
    }
}
