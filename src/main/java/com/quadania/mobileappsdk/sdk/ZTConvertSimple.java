/*
 * Callback base with empty bodies, so subclasses override only the outcomes they handle; each
 * outcome also receives an IZTLibBase instance.
 */
package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * Answers of an account conversion or a channel config query; override what you need.
 */
@Keep
public class ZTConvertSimple {

    public void onSuccess(ZTSDK ztsdk, IZTLibBase lib) {
    }

    public void onSuccess(int value, IZTLibBase lib) {
    }

    public void onFailure(Throwable throwable, String msg, IZTLibBase lib) {
    }
}
