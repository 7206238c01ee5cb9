/*
 * Tests the real-name form GARealNameDialog, opened as view type 2 through GAAntiAddictionApi.
 * Setup installs the recording Lib, points config.login.url at a loopback MockWebServer,
 * initialises the SDK and stores an entity, then idles the main looper so the form's fragment is
 * attached before its views are read. submit fills both fields and taps next. Outcomes appear as
 * toasts, as a server request or as a channelRealNameCallBack. The HTTP answer is handled on
 * another thread, so those are polled.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GARealNameDialogTest {

    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private GAAntiAddictionApiTest.Lib lib;
    private GARealNameDialog dialog;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib = GAAntiAddictionApiTest.Lib.install(activity);
        // The trailing slash is removed; the bind request's path /service/bind-idcard is appended
        // to this base.
        IZTLibBase.getUserInfo().set("config.login.url", server.url("/").toString().replaceAll("/$", ""));
        lib.initQuadaNia("1001", "bob", true, (id, code, json) -> { });
        IZTLibBase.getUserInfo().set("entity", "{\"openid\":\"9-4242\"}");
        GAAntiAddictionApi.getInstance().gotoAntiAddictionView(activity, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The form is read from the API singleton's field rather than looked up by tag.
        dialog = GAAntiAddictionApi.getInstance().mGARealNameDialog;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private TextView view(String id) {
        return dialog.getView().findViewById(ResourceUtil.getId(activity, id));
    }

    private void submit(String name, String id) throws Exception {
        view("evvenia_base_id_realname_et_name").setText(name);
        view("evvenia_base_id_realname_et_id").setText(id);
        // lastClickTime is static and private, so it is reset by reflection; with 0 the next tap
        // always counts as far from the last.
        java.lang.reflect.Field last = GARealNameDialog.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);   // the form drops taps within 1200 ms of the last one
        view("evvenia_base_id_antiaddiction_btn_next").performClick();
    }

    private void awaitToast(String text) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 20 ms. String.valueOf allows
        // for no toast text yet.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > 0 && text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
                return;
            }
        }
        throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksItsFieldsAndBindsTheIdCard() throws Exception {
        // An empty name is refused with the name hint, and an empty id with the id hint; neither
        // reaches the server.
        submit("", "110101199003070011");
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_antiaddiction_hint_name")),
                ShadowToast.getTextOfLatestToast());
        submit("张三", "");
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "evvenia_base_string_antiaddiction_hint_id")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        ZTMessage login = new ZTMessage();
        login.errcode = 0;
        // A successful login result is what lets the form send; without it the form closes, as the
        // last test shows.
        lib.sendMessage(1, login);
        server.enqueue(new MockResponse().setBody("{\"code\":1001,\"error\":\"bad id\"}"));
        submit("张三", "110101199003070011");
        // A server error is shown as "error(code)", and the form stays open so the user can
        // correct the input.
        awaitToast("bad id(1001)");
        assertTrue(dialog.isVisible());

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"adult\":1}}"));
        submit("张三", "110101199003070011");
        // This discards the recorded request of the earlier failing submit, so the next take is
        // the second submit's bind.
        server.takeRequest();
        RecordedRequest bind = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/service/bind-idcard", bind.getPath());
        String body = bind.getBody().readUtf8();
        // The body is form-encoded and carries the id card, the game id from init, from=client and
        // the stored entity.
        assertTrue(body, body.contains("idcard=110101199003070011") && body.contains("game_id=1001")
                && body.contains("from=client") && body.contains("entity="));
        for (long end = System.currentTimeMillis() + 10000; lib.realName.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The channel receives the whole server answer, including data.adult, and the form closes.
        assertEquals(1, lib.realName.get(0).getJSONObject("data").getInt("adult"));
        assertFalse(GAAntiAddictionApi.isShowing);
    }

    @Test
    public void notLoggedInClosesTheForm() throws Exception {
        // No login result was sent in this test, so the tap toasts and closes the form without
        // contacting the server.
        submit("张三", "110101199003070011");
        assertEquals("please log in first!", ShadowToast.getTextOfLatestToast());
        assertFalse(GAAntiAddictionApi.isShowing);
        assertEquals(0, server.getRequestCount());
    }
}
