package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galbevel.channel.xiaomi.ZTLibXiaomi;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.report.ReportBean;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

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
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class IZTLibBaseTest {

    private final List<Object[]> messages = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private IZTLibBase lib;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        ZTSharedPrefs.putPair(activity, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, true);   // agreed on an earlier run
        lib = IZTLibBase.getInstance();
        lib.initQuadaNia("1001", "Game", true, (id, code, json) -> {
            synchronized (messages) {
                messages.add(new Object[]{id, code, json});
            }
        });
        String base = server.url("/").toString().replaceAll("/$", "");
        IZTLibBase.getUserInfo().set("config.channel.url", base);
        IZTLibBase.getUserInfo().set("config.notice.url", base + "/notice");
        MiCommplatform.getInstance().setAccount(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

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
    public void initLoadsConfigAndStartsTheConfiguredChannel() throws Exception {
        assertTrue(lib instanceof ZTLibXiaomi);
        assertEquals(0, awaitMessage(8)[1]);
        assertEquals("1001", IZTLibBase.getUserInfo().get("game_id"));
        assertEquals("com.galbevel.channel.xiaomi.ZTLibXiaomi", IZTLibBase.getUserInfo().get(IZTLibBase.KEY_ADAPTER_CLASS));
        assertNotNull(ZTHttpService.getApplication());
        assertEquals(28, lib.getPlatform());
        long end = System.currentTimeMillis() + 10000;
        while (lib.baseData == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("28", lib.baseData.get("channelid"));
        assertEquals("1001", GADCSDKApi.instance(activity).appId);
    }

    @Test
    public void channelLoginIsConvertedByTheSdkServer() throws Exception {
        MiCommplatform.getInstance().setAccount(4242L, "sess-1");
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"token\":\"tk\",\"entity\":{\"openid\":\"9-4242\",\"account\":\"acc\"},\"sign\":\"sg\"}"));
        lib.loginQuadaNia("1", "zone", true);
        Object[] login = awaitMessage(1);
        assertEquals(0, login[1]);
        JSONObject json = (JSONObject) login[2];
        assertEquals("9-4242", json.getString("accid"));
        assertEquals("tk", json.getString("token"));
        assertEquals("sg", IZTLibBase.getUserInfo().get("sign"));
        assertTrue(lib.isLogined());
        RecordedRequest request = server.takeRequest();
        String path = request.getPath();
        assertTrue(path, path.startsWith("/service/v2/re-auth?"));
        assertTrue(path, path.contains("openid=4242") && path.contains("token=sess-1")
                && path.contains("adapter=xiaomi") && path.contains("channel_id=28") && path.contains("game_id=1001"));
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        lib.loginQuadaNia("1", "zone", true);   // nobody signed in on the game centre
        Object[] cancel = awaitMessage(1);
        assertEquals(-1, cancel[1]);
        assertEquals(-12, ((JSONObject) cancel[2]).getInt("msgcode"));

        MiCommplatform.getInstance().setAccount(7L, "s");
        server.enqueue(new MockResponse().setBody("{\"code\":1002,\"error\":\"bad token\"}"));
        lib.loginQuadaNia("1", "zone", true);
        Object[] refused = awaitMessage(1);
        assertEquals(-1, refused[1]);
        assertFalse(lib.isLogined());
    }

    @Test
    public void payIsUnpaidUnlessTheTestPaysIt() throws Exception {
        ZTPayInfo order = new ZTPayInfo();
        order.setOrderId("o-1");
        order.setAmount(600);
        order.setProductId("gem6");
        order.setJsonExtra(new JSONObject("{\"pay_type\":\"1\"}"));
        assertTrue(lib.payQuadaNia(order));
        assertEquals(-1, awaitMessage(3)[1]);
        MiBuyInfo sent = MiCommplatform.getInstance().getOrders().get(MiCommplatform.getInstance().getOrders().size() - 1);
        assertEquals("o-1", sent.getCpOrderId());
        assertEquals(6, sent.getAmount());
        assertEquals("gem6", sent.getProductCode());
        assertEquals(1, sent.getCount());
        assertEquals(order, IZTLibBase.getPayInfo());
        assertEquals("1001", order.getGameId());

        MiCommplatform.getInstance().setPaid("o-2");
        order.setOrderId("o-2");
        lib.payQuadaNia(order);
        assertEquals(0, awaitMessage(3)[1]);
    }

    @Test
    public void quitAsksAndEndsTheGameOnlyOnExit() {
        assertTrue(lib.isHasQuitDialog());
        int pid = android.os.Process.myPid();
        ShadowProcess.clearKilledProcesses();
        lib.quitQuadaNia();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(pid));
        lib.quitQuadaNia();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(pid));
    }

    @Test
    public void channelDataAndConfigValues() {
        IZTLibBase.getUserInfo().set("config.ad_id", "ad-7");
        HashMap<String, String> map = new HashMap<>();
        map.put("key", "config.ad_id");
        assertEquals("ad-7", lib.CallFuncWithSync("getValueByKey", map));
        assertEquals("ad-7", lib.CallFuncWithSync("getChannelData", new HashMap<>()));
        map.put("key", "no.such.key");
        assertEquals("", lib.CallFuncWithSync("getValueByKey", map));
        assertEquals("", lib.CallFuncWithSync("unknown", map));
    }

    @Test
    public void gameCommandsRunByName() throws Exception {
        lib.callFunction("checkLicense", null);
        JSONObject license = (JSONObject) awaitMessage(81)[2];
        assertEquals("DRMCheckResult", license.getString("type"));
        assertEquals(0, license.getJSONObject("msg").getInt("code"));

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"text\":\"maintenance at 3\"}}"));
        HashMap<String, String> map = new HashMap<>();
        map.put("notice_type", "1");
        lib.callFunction("getNoticeInfo", map);
        Object[] notice = awaitMessage(81);
        assertEquals(0, notice[1]);
        assertEquals("maintenance at 3", ((JSONObject) notice[2]).getJSONObject("msg").getString("text"));
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("notice_type=1") && body.contains("game_id=1001"));

        server.enqueue(new MockResponse().setResponseCode(500));
        lib.callFunction("getNoticeInfo", map);
        assertEquals(-1, awaitMessage(81)[1]);

        lib.callFunction("noSuchCommand", map);   // only logged

        map.put("feedcontent", "stuck at login");
        lib.callFunction("feedBack", map);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("stuck at login", ((ReportBean) started.getSerializableExtra("ReportData")).getFeedcontent());
    }

    @Test
    public void roleReportsGoToUserInfo() {
        lib.loginOkQuadaNia("c1", "hero", "3", "z1", "zone one");
        assertEquals("hero", IZTLibBase.getUserInfo().get("charname"));
        lib.roleLevelUpQuadaNia("c1", "hero", "z1", "zone one", 4);
        assertEquals("4", IZTLibBase.getUserInfo().get("charlevel"));
        lib.createRoleQuadaNia("c2", "mage", "1", "z2", "zone two");
        assertEquals("c2", IZTLibBase.getUserInfo().get("charid"));
        assertEquals("z2", IZTLibBase.getUserInfo().get("zoneId"));
    }
}
