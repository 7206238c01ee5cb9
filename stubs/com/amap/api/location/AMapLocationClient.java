// Stand-in for the AMap location SDK's AMapLocationClient: the fix comes from the framework's LocationManager
// (GPS and network providers), the address from Geocoder; without the location permission it answers error 12,
// with no provider on error 13, and error 13 again when no fix comes within 30 s. Answers on the main looper.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;

public class AMapLocationClient {
    private static final long FIX_TIMEOUT_MS = 30000;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    /** Turns a fix into an address (under Robolectric, feed it through ShadowGeocoder). */
    public final Geocoder geocoder;
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationListener fixListener = this::onFix;
    private final Runnable timeout = () -> {
        stopLocation();
        deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位超时"));
    };
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** As the SDK does, refuses to start before the privacy notice was shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("privacy compliance not confirmed: call updatePrivacyShow and updatePrivacyAgree first");
        }
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(this.context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        boolean listening = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // The framework is asked for updates every 1000 ms, and the option's location mode
                // is never consulted. With AMap's client, the mode decides which sources are used.
                locationManager.requestLocationUpdates(provider, 1000, 0, fixListener, Looper.getMainLooper());
                listening = true;
            }
        }
        if (!listening) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位服务未开启"));
            return;
        }
        mainHandler.removeCallbacks(timeout);
        mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(timeout);
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFix(Location fix) {
        mainHandler.removeCallbacks(timeout);
        if (option.onceLocation) {
            stopLocation();
        }
        // Geocoder may block on the network, so the address is looked up off the main thread.
        new Thread(() -> post(new AMapLocation(fix, addressOf(fix))), "AMapGeocode").start();
    }

    private Address addressOf(Location fix) {
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private void post(AMapLocation location) {
        mainHandler.post(() -> deliver(location));
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
