/*
 * Placeholder AccelService that holds one error code and fails every getFd with it, so callers see
 * a failure rather than a null service.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

import com.dalvolin.common.config.Defines;

/**
 * 错误加速实现，在某些情况下用来替代正常的 {@link AccelService} 实现
 */
public class ErrorAccel implements AccelService {

    private final int errorCode;

    public ErrorAccel(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getFd(Context context) throws AccelTypes.AccelException {
        // Always throws; nothing is cached or retried here, so the same code comes back on every
        // call until the owner replaces this object.
        throw new AccelTypes.AccelException(errorCode);
    }

    @Override
    public void reset() {
        // Nothing
    }

    @Override
    public String toString() {
        return String.format(Defines.DEFAULT_LOCALE, "[WiFiAccelError #%d]", errorCode);
    }

}
