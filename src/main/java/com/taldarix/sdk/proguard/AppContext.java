/*
 * Holds one process-wide Context in a holder-class singleton; getContext fills it lazily from
 * AppUtils.getApplication() when unset, and setContext replaces it at any time.
 */
package com.taldarix.sdk.proguard;

import android.content.Context;

public class AppContext {
    public Context context;

    public AppContext() {
    }

    public static Context getContext() {
        // Only a null field triggers the fallback, so a context set earlier is kept.
        if (AppContextHolder.getInstance().context == null) {
            AppContextHolder.getInstance().context = AppUtils.getApplication();
        }
        return AppContextHolder.getInstance().context;
    }

    public static void setContext(Context context) {
        AppContextHolder.getInstance().context = context;
    }

    public static class AppContextHolder {
        public static final AppContext instance = new AppContext();

        public static AppContext getInstance() {
            return instance;
        }
    }
}
