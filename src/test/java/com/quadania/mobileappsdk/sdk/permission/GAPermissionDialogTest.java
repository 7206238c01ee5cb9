/*
 * Tests the permission explanation dialogs. GAPermissionDialog takes permission codes plus a raw
 * string. Known codes give a title naming the app and the permission kinds, with one content line
 * each. Closing reports a message with id 81, type "permission", and the raw string as msg. A
 * dialog with no known code closes on its own once the main looper runs. EVVENIAPermissionDialog
 * uses the same layout but reports only through its own callback.
 */
package com.quadania.mobileappsdk.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApiTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAPermissionDialogTest {

    private final List<JSONObject> messages = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GAAntiAddictionApiTest.Lib.install(activity).initQuadaNia("1001", "bob", true, (id, code, json) -> {
            // Only id 81, the permission report, is kept, so messages indexes count just those
            // reports.
            if (id == 81) {
                messages.add(json);
            }
        });
    }

    private String text(android.app.Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getId(activity, id))).getText().toString();
    }

    @Test
    public void explainsTheKnownPermissionsAndReportsTheEnd() throws Exception {
        // Codes 202 and 205 are both known; the third argument is reported back verbatim on
        // closing.
        GAPermissionDialog dialog = new GAPermissionDialog(activity, new String[]{"202", "205"}, "202|205");
        dialog.show();
        assertEquals("\"bob\"想访问您的存储、位置权限", text(dialog, "evvenia_base_id_permission_tv_title"));
        // One content line for each known code.
        assertEquals(2, text(dialog, "evvenia_base_id_permission_tv_content").split("\n").length);
        // Nothing is reported while the dialog is still open.
        assertTrue(messages.isEmpty());
        dialog.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_permission_btn_confirm")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("permission", messages.get(0).getString("type"));
        assertEquals("202|205", messages.get(0).getString("msg"));

        // nothing to explain: closes at once
        GAPermissionDialog unknown = new GAPermissionDialog(activity, new String[]{"999"}, "999");
        unknown.show();
        // The self-close is posted, so the looper must run before the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unknown.isShowing());
        assertEquals("999", messages.get(1).getString("msg"));

        final boolean[] confirmed = {false};
        EVVENIAPermissionDialog other = new EVVENIAPermissionDialog(activity, new String[]{"203"});
        other.setDialogCallback(() -> confirmed[0] = true);
        other.show();
        assertEquals("\"bob\"想访问您的相机权限", text(other, "evvenia_base_id_permission_tv_title"));
        other.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_permission_btn_confirm")).performClick();
        assertTrue(confirmed[0]);
        assertEquals(2, messages.size());   // the empty one reported once, on closing

        final int[] ends = {0};
        EVVENIAPermissionDialog empty = new EVVENIAPermissionDialog(activity, new String[]{"999"});
        // Counting the calls checks that the callback runs exactly once when an empty dialog
        // closes itself.
        empty.setDialogCallback(() -> ends[0]++);
        empty.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isShowing());
        assertEquals(1, ends[0]);
    }
}
