/*
 * Bound service whose onBind returns null, so no client that binds to it gets an IBinder.
 */
package com.quadania.mobileappsdk.aidl.mainpro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class GiantRemoteService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
