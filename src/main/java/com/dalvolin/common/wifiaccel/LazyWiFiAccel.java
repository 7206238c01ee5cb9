/*
 * Creates the real accelerator on first use and shares it between threads. After certain error
 * codes it drops the accelerator so the next call builds a fresh one. If WiFiAccelImpl cannot be
 * constructed, an ErrorAccel holding the failure code is cached instead, and that code is rethrown
 * on every getFd until reset.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

import com.dalvolin.common.Logger;
import com.dalvolin.common.Resettable;
import com.dalvolin.common.stats.StatsReporter;

public class LazyWiFiAccel implements AccelService {

    private final Context context;
    private final StatsReporter config;
    private AccelService accel;
    /**
     * Set after the first 2007 error and cleared by any successful getFd. Consecutive 2007 errors
     * therefore cause only one reset.
     */
    private volatile boolean resetPending;

    public LazyWiFiAccel(Context context, StatsReporter config) {
        this.context = context;
        this.config = config;
    }

    private AccelService createAccel() {
        AccelService result;
        try {
            result = new WiFiAccelImpl(context, config);
        } catch (AccelTypes.AccelException e) {
            result = new ErrorAccel(e.getErrorCode());
        }
        Logger.debug("DalvolinParallel", String.format("Create '%s'", result.toString()));
        return result;
    }

    @Override
    public int getFd(Context context) throws AccelTypes.AccelException {
        AccelService impl;
        synchronized (this) {
            impl = accel;
        }
        // The instance is built outside the lock, so a slow construction does not block other
        // threads. If two threads race, the first to store wins, and the loser's instance is reset
        // and discarded.
        if (impl == null) {
            impl = createAccel();
            synchronized (this) {
                if (accel == null) {
                    accel = impl;
                } else {
                    impl.reset(); // 另外一个先被创建了，就把这个扔掉
                    impl = accel;
                }
            }
        }
        try {
            int fd = impl.getFd(context);
            resetPending = false;
            return fd;
        } catch (AccelTypes.AccelException e) {
            int errorCode = e.getErrorCode();
            // In every case the exception is rethrown after this switch. A reset only makes the
            // next call rebuild the accelerator. Code 2009 resets every time it occurs, while 2007
            // resets once per run of failures.
            switch (errorCode) {
                case 2007:
                    // 连续出现此错误时只重置一次，直到再次成功获取Fd
                    if (!resetPending) {
                        resetPending = true;
                        reset();
                    }
                    break;
                case 2009:
                    reset();
                    break;
            }
            throw e;
        }
    }

    @Override
    public void reset() {
        Logger.debug("DalvolinParallel", "reset");
        // The field is detached under the lock, but the old instance is reset outside it. Calls
        // already holding that instance keep using it, and later calls create a new one.
        Resettable old;
        synchronized (this) {
            old = accel;
            accel = null;
        }
        if (old != null) {
            old.reset();
        }
    }

}
