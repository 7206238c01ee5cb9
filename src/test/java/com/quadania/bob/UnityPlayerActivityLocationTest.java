/*
 * Drives the activity's location entry points the way the game calls them and checks what reaches
 * UnityPlayer.sentMessages. Each test clears the shared message and place lists, builds a fresh
 * activity and calls InitPlugins before any location call. Fixes are pushed through the shadowed
 * LocationManager. awaitSent idles the main looper in a polling loop so that posted work runs
 * before the list is read. The location permission is granted up front, withheld, or granted only
 * inside onRequestPermissionsResult, to cover each path the activity takes.
 */
package com.quadania.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** GetGPS and GetPoiSearch as the game calls them, with and without the location permission. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityLocationTest {
    private UnityPlayerActivity activity;

    /** The first message to the game calling method, waiting up to ms for it. */
    static String[] awaitSent(String method, long ms) throws InterruptedException {
        // The deadline is fixed once. The scan runs from the oldest message and returns the first
        // whose method slot, index 1, matches. The entry stays in the list, so a later call can
        // find the same one again.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Idling runs whatever the activity posted to the main thread. Without it, messages
            // sent from posted work would never appear.
            shadowOf(Looper.getMainLooper()).idle();
            // The scan holds the list's monitor, so it sees a stable list when senders on other
            // threads add under the same lock.
            synchronized (UnityPlayer.sentMessages) {
                for (String[] sent : UnityPlayer.sentMessages) {
                    if (sent[1].equals(method)) {
                        return sent;
                    }
                }
            }
            // The deadline is checked only after a full scan, so a message that lands just in time
            // is still found. With 5000 ms and 20 ms sleeps, that is at most about 250 passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + method + " reached the game");
            }
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        // Both lists are static and outlive a test, so leftovers from an earlier test would
        // satisfy awaitSent or feed the POI search.
        UnityPlayer.sentMessages.clear();
        PoiSearch.places.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.InitPlugins();
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix goes to listeners registered on this LocationManager, so it is pushed only after
        // GetGPS has run.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void gpsWithPermissionSendsTheFix() throws Exception {
        // The permission is granted before the call, so GetGPS must not ask for it, which the next
        // assertion checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.GetGPS(1);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        fix(31.2304, 121.4737);
        // The text begins with 1, the latitude and the longitude joined by '|'. Whatever follows
        // the third bar is not checked.
        assertTrue(awaitSent("SetGPS", 5000)[2].startsWith("1|31.2304|121.4737|"));
    }

    @Test
    public void gpsWithoutPermissionAsksOnlyInModeOneAndExplainsARefusal() throws Exception {
        // Without the permission, mode 0 reports GetGPSError with empty text and asks for nothing.
        activity.GetGPS(0);
        assertEquals("", awaitSent("GetGPSError", 5000)[2]);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.GetGPS(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        // Feeding the denial back through the activity's own callback is what brings up the
        // explanation dialog checked below.
        activity.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("定位权限", dialog.getTitle().toString());
        assertEquals("快速定位你的当前所在地，参与排行榜、猎魔等玩法", dialog.getMessage().toString());
    }

    @Test
    public void poiSearchRunsOnceThePermissionIsGranted() throws Exception {
        PoiSearch.places.add(new PoiItem(new LatLonPoint(31.2310, 121.4740), "外滩书店", "中山东一路"));
        activity.GetPoiSearch(1, 10, "书店");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, asked.requestCode);

        // The permission is granted on the application before the callback reports GRANTED, so any
        // check inside the activity agrees with the result array.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(4, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        fix(31.2304, 121.4737);
        // SetGPS is awaited first, because the search runs only after a fix has been handled.
        awaitSent("SetGPS", 5000);
        // page 1 begins with the province (empty: the geocoder knows no address here)
        assertEquals("*|外滩书店*中山东一路", awaitSent("SetPoiSearch", 5000)[2]);
    }
}
