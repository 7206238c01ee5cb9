/*
 * Exercises AmapLocation's POI search as Unity sees it. Each result goes out as a UnityPlayer
 * message of object, method and argument, and the tests read UnityPlayer.sentMessages in order.
 * With location permission, a simulated GPS fix and a stubbed geocoder must produce SetGPS and
 * then SetPoiSearch. Without permission the search produces GetGPSError and a dialog whose
 * positive button sends RefreshGPS with false. setUp clears the static message and place lists so
 * that indexes start at 0.
 */
package com.quadania.bob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AmapLocationTest {
    private Activity activity;
    private AmapLocation amap;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        PoiSearch.places.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        amap = new AmapLocation();
        amap.Init(activity);
    }

    @Test
    public void poiSearchSendsFixThenTheMatchingPlaces() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        // The shadow geocoder returns this one address for any location, and its fields fill the
        // SetGPS message.
        shadowOf(amap.mLocationClient.geocoder).setFromLocation(Collections.singletonList(address));
        // The one place the search can find; its name contains "店", the keyword searched for.
        PoiSearch.places.add(new PoiItem(new LatLonPoint(39.9137, 116.3975), "王府井书店", "王府井大街"));

        // The search starts before any fix exists, so results can only come once the fix below
        // arrives.
        amap.GetPoiSearch(1, 10, "店");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // Delivers the fix through the shadow LocationManager, which starts the geocoding and the
        // search.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        awaitMessages(2);

        // The argument is "1", latitude, longitude, country, admin area, locality, an empty field,
        // sub-locality and thoroughfare, separated by "|" and ending with a bar.
        assertArrayEquals(new String[] {"Main Camera", "SetGPS", "1|39.9087|116.3975|中国|北京市|北京市||东城区|东长安街|"},
                UnityPlayer.sentMessages.get(0));
        // The argument is the city and "*|", then name*address for each place found.
        assertArrayEquals(new String[] {"Main Camera", "SetPoiSearch", "北京市*|王府井书店*王府井大街"},
                UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void withoutPermissionSearchReportsErrorAndOffersRetry() throws Exception {
        // No permission is granted in this test, so the search reports an error instead of waiting
        // for a fix.
        amap.GetPoiSearch(1, 10, "店");
        awaitMessages(1);
        assertEquals("GetGPSError", UnityPlayer.sentMessages.get(0)[1]);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button must lead to RefreshGPS with false once the main looper is
        // drained.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"Main Camera", "RefreshGPS", "false"}, UnityPlayer.sentMessages.get(1));
    }

    /**
     * Drains the main looper every 20 ms for up to 5 seconds and returns quietly on timeout, so
     * the assertion that follows is what fails.
     */
    private static void awaitMessages(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (UnityPlayer.sentMessages.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
