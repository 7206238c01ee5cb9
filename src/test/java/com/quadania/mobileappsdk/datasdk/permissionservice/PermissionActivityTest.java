package com.quadania.mobileappsdk.datasdk.permissionservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        PermissionActivity.permissionCallback = null;
    }

    /** Starts the host, which asks for every listed permission at once. */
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
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertEquals(0x10000, request.requestCode);
        return activity;
    }

    @Test
    public void grantedReportsAndFinishes() {
        PermissionActivity activity = start();
        activity.onRequestPermissionsResult(0x10000, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("granted " + Arrays.toString(PERMS)), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedOrOtherRequestKeepsWaiting() {
        PermissionActivity activity = start();
        activity.onRequestPermissionsResult(0x10000, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0x10000, PERMS, new int[0]);
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
