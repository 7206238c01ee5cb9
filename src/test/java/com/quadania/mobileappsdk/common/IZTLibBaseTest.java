/*
 * Drives the IZTLibBase singleton the way a game does after newInstance and initQuadaNia, and
 * checks the results passed to its callback as id, code and payload. A MockWebServer on loopback
 * is set as both the channel and notice URL, so login and notice requests get scripted answers in
 * the order they were enqueued. Results may come from background threads or through the main
 * looper, so awaitMessage runs the looper and polls the shared list under its lock. Consent is
 * stored before init and the MiCommplatform account is cleared, so each test starts signed out.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.report.ReportBean;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseTest {

    /**
     * The callback fills this list, possibly from other threads, so every access locks it.
     */
    private final List<Object[]> messages = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private IZTLibBase lib;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        // Stored before initQuadaNia so init finds consent already given.
        ZTSharedPrefs.putPair(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, true);   // agreed on an earlier run
        lib = IZTLibBase.getInstance();
        lib.initQuadaNia("1001", "Game", true, (id, code, json) -> {
            synchronized (messages) {
                messages.add(new Object[]{id, code, json});
            }
        });
        // Dropping the trailing slash keeps paths such as /notice from gaining a double slash when
        // appended.
        String base = server.url("/").toString().replaceAll("/$", "");
        IZTLibBase.getUserInfo().set("config.channel.url", base);
        IZTLibBase.getUserInfo().set("config.notice.url", base + "/notice");
        // A null account means no one is signed in on the game centre.
        MiCommplatform.getInstance().setAccount(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits up to 10 s for the first message with this id and removes it, so a later wait for the
     * same id gets the next message. Running the main looper on each pass delivers callbacks
     * posted there.
     */
    private Object[] awaitMessage(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (messages) {
                for (Object[] m : messages) {
                    if ((int) m[0] == id) {
                        messages.remove(m);
                        return m;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + id);
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        // With no account the login is cancelled: id 1 gets code -1 and msgcode -12.
        lib.loginQuadaNia("1", "zone", true);   // nobody signed in on the game centre
        Object[] cancel = awaitMessage(1);
        assertEquals(-1, cancel[1]);
        assertEquals(-12, ((JSONObject) cancel[2]).getInt("msgcode"));

        MiCommplatform.getInstance().setAccount(7L, "s");
        // Code 1002 with an error text is refused, the game gets -1, and the SDK stays logged out.
        server.enqueue(new MockResponse().setBody("{\"code\":1002,\"error\":\"bad token\"}"));
        lib.loginQuadaNia("1", "zone", true);
        Object[] refused = awaitMessage(1);
        assertEquals(-1, refused[1]);
        assertFalse(lib.isLogined());

        // An empty body and an unreachable server each still produce a -1 callback rather than
        // none.
        server.enqueue(new MockResponse().setBody(""));   // an empty answer
        lib.loginQuadaNia("1", "zone", true);
        assertEquals(-1, awaitMessage(1)[1]);

        server.shutdown();   // the server can't be reached
        lib.loginQuadaNia("1", "zone", true);
        assertEquals(-1, awaitMessage(1)[1]);
    }

    @Test
    public void quitCancelledKeepsTheGame() {
        int pid = android.os.Process.myPid();
        ShadowProcess.clearKilledProcesses();
        lib.quitQuadaNia();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels the quit, so the process is not killed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(pid));
    }

    @Test
    public void gameCommandsRunByName() throws Exception {
        // callFunction dispatches on the command name, and results come back under id 81 as JSON
        // with a type and a msg object.
        lib.callFunction("checkLicense", null);
        JSONObject license = (JSONObject) awaitMessage(81)[2];
        assertEquals("DRMCheckResult", license.getString("type"));
        assertEquals(0, license.getJSONObject("msg").getInt("code"));

        // The data object of the notice answer becomes the callback's msg.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"text\":\"maintenance at 3\"}}"));
        HashMap<String, String> map = new HashMap<>();
        map.put("notice_type", "1");
        lib.callFunction("getNoticeInfo", map);
        Object[] notice = awaitMessage(81);
        assertEquals(0, notice[1]);
        assertEquals("maintenance at 3", ((JSONObject) notice[2]).getJSONObject("msg").getString("text"));
        // The request body carries the caller's fields and the game id 1001 passed to
        // initQuadaNia.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("notice_type=1") && body.contains("game_id=1001"));

        // An HTTP 500 gives code -1.
        server.enqueue(new MockResponse().setResponseCode(500));
        lib.callFunction("getNoticeInfo", map);
        assertEquals(-1, awaitMessage(81)[1]);

        lib.callFunction("noSuchCommand", map);   // only logged

        map.put("feedcontent", "stuck at login");
        // feedBack opens GAReportActivity with the map's feedcontent inside a ReportBean stored
        // under ReportData.
        lib.callFunction("feedBack", map);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("stuck at login", ((ReportBean) started.getSerializableExtra("ReportData")).getFeedcontent());
    }

    @Test
    public void roleReportsGoToUserInfo() {
        // Each role report writes its fields into the shared user info, and a later report
        // replaces earlier values, as createRole does for charid and zoneId.
        lib.loginOkQuadaNia("c1", "hero", "3", "z1", "zone one");
        assertEquals("hero", IZTLibBase.getUserInfo().get("charname"));
        lib.roleLevelUpQuadaNia("c1", "hero", "z1", "zone one", 4);
        assertEquals("4", IZTLibBase.getUserInfo().get("charlevel"));
        lib.createRoleQuadaNia("c2", "mage", "1", "z2", "zone two");
        assertEquals("c2", IZTLibBase.getUserInfo().get("charid"));
        assertEquals("z2", IZTLibBase.getUserInfo().get("zoneId"));
    }

    @Test
    public void screenshotShareKeepsTheRowsAskedFor() {
        Resources res = activity.getResources();
        // The y argument is measured from the top of the screen, and the status bar height decides
        // how many of the asked rows are kept.
        int bar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        // Starting 5 rows below the bar keeps all 30 rows.
        String below = lib.screenshotShare(activity, 0, bar + 5, 20, 30);
        assertEquals(30, BitmapFactory.decodeFile(below).getHeight());
        // Starting 4 rows above the bar's end leaves 30 − 4 = 26 rows.
        String inside = lib.screenshotShare(activity, 0, bar - 4, 20, 30);   // the bar's last 4 rows are skipped
        assertEquals(26, BitmapFactory.decodeFile(inside).getHeight());
    }
}
