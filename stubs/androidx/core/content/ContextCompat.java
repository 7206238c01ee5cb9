// Stand-in for androidx.core.content.ContextCompat: the members the tree calls, handing on to the framework.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

public class ContextCompat {
    public static final int RECEIVER_VISIBLE_TO_INSTANT_APPS = 0x1;
    public static final int RECEIVER_EXPORTED = 0x2;
    public static final int RECEIVER_NOT_EXPORTED = 0x4;

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        boolean exported = (flags & RECEIVER_EXPORTED) != 0;
        boolean notExported = (flags & RECEIVER_NOT_EXPORTED) != 0;
        if (exported == notExported) {
            throw new IllegalArgumentException("One of RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required, not both");
        }
        if (Build.VERSION.SDK_INT >= 33) {
            int frameworkFlags = (exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED)
                    | ((flags & RECEIVER_VISIBLE_TO_INSTANT_APPS) != 0 ? Context.RECEIVER_VISIBLE_TO_INSTANT_APPS : 0);
            return context.registerReceiver(receiver, filter, frameworkFlags);
        }
        return context.registerReceiver(receiver, filter);
    }
}
