/*
 * Checks that GADCSim reads the SIM operator through the subscription id of the active SIM. The
 * test grants READ_PHONE_STATE and registers one subscription, id 5 in slot 0. It then gives
 * GADCSim a context whose telephony service answers only for id 5, so sim_operate_id can match
 * only if the lookup used that id.
 */
package com.quadania.mobileappsdk.datasdk.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class GADCSimTest {

    @Test
    public void simValuesAreReadBySubscriptionId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(0).buildSubscriptionInfo());
        // Subclassing TelephonyManager lets the test answer per subscription, and every other id
        // gets an empty string.
        TelephonyManager phone = new TelephonyManager(app) {   // a phone whose SIM has subscription 5
            @Override
            public String getSimOperatorNumeric(int subId) {
                return subId == 5 ? "46001" : "";
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.TELEPHONY_SERVICE.equals(name) ? phone : super.getSystemService(name);
            }
        };
        assertEquals("46001", new GADCSim(context).build().get("sim_operate_id"));
    }
}
