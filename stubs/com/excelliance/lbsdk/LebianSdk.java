// Stand-in for the Lebian SDK (cloud loading of game resources, a server): keeps the privacy consent the app gives it.
package com.excelliance.lbsdk;

import android.app.Application;
import android.content.Context;

public class LebianSdk {
    /** Set once the app reports that the user accepted the privacy policy. */
    public static volatile boolean privacyChecked;

    private LebianSdk() {
    }

    public static void setPrivacyChecked(Application application, Context context) {
        privacyChecked = true;
    }
}
