/*
 * Checks that jumpPermissionPage opens the maker's own permission screen. jump sets the Build
 * manufacturer, builds a fresh activity, calls the page jump and returns the intent the activity
 * started. For "HUAWEI" the intent must target the permission manager's main activity with
 * FLAG_ACTIVITY_NEW_TASK set.
 */
package com.quadania.bob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PermissionPageUtilsTest {

    private Intent jump(String maker) {
        // The manufacturer is set before the activity is built, so the utils read this maker.
        ShadowBuild.setManufacturer(maker);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PermissionPageUtils(activity).jumpPermissionPage();
        // Returns null if nothing was started, and the assertions then throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void makersPageOpensForAKnownMaker() {
        Intent intent = jump("HUAWEI");
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
