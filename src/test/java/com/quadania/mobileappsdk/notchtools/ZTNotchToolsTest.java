package com.quadania.mobileappsdk.notchtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.quadania.mobileappsdk.notchtools.core.NotchProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZTNotchToolsTest {

    @Test
    public void fullScreenReportsTheNotchOfTheDisplayCutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotchProperty[] got = new NotchProperty[1];
        ZTNotchTools.getFullScreenTools().fullScreenUseStatus(activity, property -> got[0] = property);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertFalse(got[0].isNotch());   // the test display has no cutout
        assertTrue(got[0].getStatusBarHeight() > 0);

        DisplayCutout top = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        NotchProperty notch = ZTNotchTools.notchProperty(top, 60);
        assertTrue(notch.isNotch());
        assertEquals(80, notch.geNotchHeight());
        assertEquals(90, notch.getMarginTop());
        DisplayCutout side = new DisplayCutout(Insets.of(50, 0, 0, 0), new Rect(0, 300, 50, 400), null, null, null);
        assertEquals(0, ZTNotchTools.notchProperty(side, 60).geNotchHeight());

        ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
