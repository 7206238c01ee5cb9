// Stand-in for androidx.core.app.ActivityCompat: the member the tree calls, handing on to the framework.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
