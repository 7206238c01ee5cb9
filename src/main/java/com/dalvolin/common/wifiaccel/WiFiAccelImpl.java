/*
 * Working AccelService backed by an AccelClient. It is created once per instance, and construction
 * failures reach the caller as AccelException.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

import com.dalvolin.common.config.AccelSwitch;
import com.dalvolin.common.stats.StatsReporter;

/**
 * {@link AccelService} 的实现类
 */
public class WiFiAccelImpl implements AccelService {

    private final AccelClient impl;

    public WiFiAccelImpl(Context context, StatsReporter config) throws AccelTypes.AccelException {
        impl = AccelClient.create(context, new AccelClientParams(context, config));
    }

    @Override
    public int getFd(Context context) throws AccelTypes.AccelException {
        if (AccelSwitch.isEnabled()) {
            return impl.requestFd(context);
        }
        // Checked on every call, so turning the switch off makes later calls fail with 2006
        // without contacting the client.
        throw new AccelTypes.AccelException(2006);
    }

    @Override
    public void reset() {
        impl.reset();
    }

    @Override
    public String toString() {
        return "[WiFiAccelImpl]";
    }

}
