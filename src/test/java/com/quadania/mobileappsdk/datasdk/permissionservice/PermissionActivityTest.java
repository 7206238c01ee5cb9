/*
 * Exercises PermissionActivity, which gets the denied permissions and a PermissionOptions in its
 * intent. It asks for all of them under request code 0x10000 and reports once through the static
 * permissionCallback before finishing. start sets the callback and creates the activity, and
 * tearDown clears the static field so no test's callback reaches the next. A full grant reports
 * onGranted at once, while any denial opens a dialog whose negative button reports onDenied with
 * the whole list. When a rationale is due, a dialog comes first and its positive button makes the
 * request.
 */
package com.quadania.mobileappsdk.datasdk.permissionservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Each callback adds one line, so the list shows both which callback ran and how many times.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        PermissionActivity.permissionCallback = null;
    }

    /** Starts the host with the callback set. */
    private PermissionActivity start() {
        PermissionActivity.permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                results.add("granted " + Arrays.toString(permissions));
            }

            @Override
            public void onDenied(String[] permissions) {
                results.add("denied " + Arrays.toString(permissions));
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class);
        intent.putExtra(PermissionActivity.OPTION_KEY, new PermissionOptions());
        intent.putStringArrayListExtra(PermissionActivity.DENIED_PERM_KEY, new ArrayList<>(Arrays.asList(PERMS)));
        // Create alone is enough for the activity to make its request or show its rationale
        // dialog.
        return Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
    }

    /** The host asks for every listed permission at once. */
    private static void assertAsked(PermissionActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertEquals(0x10000, request.requestCode);
    }

    private static void click(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Running the main looper lets the work posted by the click happen, so callbacks and
        // finish are done before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedReportsAndFinishes() {
        PermissionActivity activity = start();
        assertAsked(activity);
        activity.onRequestPermissionsResult(0x10000, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("granted " + Arrays.toString(PERMS)), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedShowsDialogWhoseCloseReportsAndFinishes() {
        PermissionActivity activity = start();
        // A result under another request code is ignored.
        activity.onRequestPermissionsResult(1, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        // An empty result array, as Android gives when the request is interrupted, neither shows a
        // dialog nor finishes.
        activity.onRequestPermissionsResult(0x10000, PERMS, new int[0]);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // One denied entry is enough for the dialog even though the other was granted, and
        // onDenied still gets the full list.
        activity.onRequestPermissionsResult(0x10000, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("denied " + Arrays.toString(PERMS)), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLaterDeniedPermissionIsNotReportedGranted() {
        PermissionActivity activity = start();
        // The first grant must not be reported alone when a later permission in the array is
        // denied.
        activity.onRequestPermissionsResult(0x10000, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("denied " + Arrays.toString(PERMS)), results);
    }

    @Test
    public void rationaleDialogShowsFirstAndItsButtonAsks() {
        // With a rationale due for RECORD_AUDIO, the activity shows its dialog before requesting
        // anything.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PermissionActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        click(DialogInterface.BUTTON_POSITIVE);
        assertAsked(activity);
    }
}
