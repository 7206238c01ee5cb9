/*
 * Runs the demo MainActivity against a local MockWebServer. The test checks the starting button
 * states and then points the channel URL at the server. After it sets the Xiaomi account and
 * queues a login reply, clicking login must end in a toast naming the open id and the login
 * action. The role name must also be stored in user info. awaitToast waits for the toast by
 * draining the main looper.
 */
package com.galbevel.channel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Drains the main looper every 20 ms for up to 10 seconds and returns the latest toast that
     * contains part; only the latest toast is checked, so a match that a later toast replaced is
     * missed.
     */
    private static String awaitToast(String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.contains(part)) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no toast with " + part);
    }

    @Test
    public void demoScreenLogsInAndReportsTheRole() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity demo = controller.get();
        ZTSharedPrefs.putPair(demo, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, true);   // agreed on an earlier run
        assertTrue(demo.findViewById(R.id.quadania_test_btn_loadad).isEnabled());
        assertFalse(demo.findViewById(R.id.quadania_test_btn_community).isEnabled());
        assertFalse(demo.findViewById(R.id.quadania_test_btn_center).isEnabled());

        // Strips the trailing slash so the app's request paths join onto a base URL without a
        // doubled slash.
        IZTLibBase.getUserInfo().set("config.channel.url", server.url("/").toString().replaceAll("/$", ""));
        MiCommplatform.getInstance().setAccount(77L, "s77");
        // The reply the login receives from the channel server: code 0, a token, and the open id
        // "9-77" that the toast must show.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"token\":\"t\",\"entity\":{\"openid\":\"9-77\"}}"));
        demo.findViewById(R.id.quadania_test_btn_login).performClick();
        assertTrue(awaitToast("9-77").contains("\"action\":\"login\""));
        // After the login the demo reports a role, and the role name ends up as charname in user
        // info.
        assertEquals("roleName", IZTLibBase.getUserInfo().get("charname"));

        // Tears the activity down before the server stops, so no request is left on a closed
        // server.
        controller.pause().stop().destroy();
        server.shutdown();
    }
}
