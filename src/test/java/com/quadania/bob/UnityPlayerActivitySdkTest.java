/*
 * Covers the activity's SDK bridge against the local server set up in UnityPlayerActivitySdkBase.
 * The areas are channel and data SDK start-up; login with its privacy, real-name and
 * anti-addiction detours; payment; quit; channel data; and lifecycle forwarding. Each test seeds
 * replies with the server answers it needs and calls the activity method the game would call. It
 * then waits with await or gameGot for the message to the Main Camera object, and reads the
 * server's copy of the request with request. SDK state is steered through MiCommplatform,
 * ZTSharedPrefs, IZTLibBase.getUserInfo and static fields set with ReflectionHelpers.
 */
package com.quadania.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galbevel.channel.xiaomi.ZTLibXiaomi;
import com.galbevel.sdk.qiuqiu.GiantSDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionH5Dialog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GARealNameDialog;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivitySdkTest extends UnityPlayerActivitySdkBase {

    @Test
    public void initPluginsStartsTheChannelSdkAndTheDataSdk() throws Exception {
        // Start-up is asynchronous. The test waits for a log line under the tag giant with that
        // prefix before reading the library instance.
        await(() -> ShadowLog.getLogsForTag("giant").stream().anyMatch(l -> l.msg.startsWith("8####0####")));
        IZTLibBase lib = IZTLibBase.getInstance();
        assertTrue(lib instanceof ZTLibXiaomi);
        assertEquals("YOUR_GAME_ID", IZTLibBase.getUserInfo().get("game_id"));
        // baseData is filled later than the instance, so channelid can be read only after this
        // wait.
        await(() -> lib.baseData != null);
        assertEquals("YOUR_GAME_ID", GADCSDKApi.instance(act).appId);
        assertEquals("28", lib.baseData.get("channelid"));

        // An empty body is enough for the event upload, since its reply is never read.
        replies.put("/gadc/event", "");
        // These three values replace the appid, channelid and gameuuid fields in every event that
        // follows, as the combined assertion shows.
        GiantSDK.initData("app-7", "chan-3", "uuid-9");
        GiantSDK.onGAEvent("YOUR_GAME_ID", "2001", "{\"level\":\"3\"}", 0, true);
        JSONObject event = new JSONObject(request("/gadc/event").getBody().readUtf8());
        assertEquals("2001", event.getString("eventid"));
        assertEquals("YOUR_GAME_ID", event.getString("gameid"));
        assertEquals("app-7 chan-3 uuid-9", event.getString("appid") + " " + event.getString("channelid") + " " + event.getString("gameuuid"));
        assertTrue(event.has("cpu_count") && event.has("app_lists"));
        // the installed-app list goes at most once a day; a closed upload sends nothing
        IZTLibBase.getUserInfo().set("dataUpload_Close", "1");
        GiantSDK.onGAEvent("YOUR_GAME_ID", "2002", "{}", 0, true);
        IZTLibBase.getUserInfo().set("dataUpload_Close", "0");
        GiantSDK.onGAEvent("YOUR_GAME_ID", "2003", "{}", 0, true);
        // Event 2002 sent nothing while uploads were closed, so this request is 2003's. A request
        // from 2002 would fail the eventid check.
        event = new JSONObject(request("/gadc/event").getBody().readUtf8());
        assertEquals("2003", event.getString("eventid"));
        // The app list already went out with 2001, so 2003 carries none the same day.
        assertFalse(event.has("app_lists"));
    }

    @Test
    public void loginSignsInOnTheChannelAndTheSdkServerReauthorises() throws Exception {
        // Deleting the consent makes the launcher treat this run as a new install.
        ZTSharedPrefs.deleteValue(act, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY);   // a new install
        MiCommplatform.getInstance().setAccount(4242L, "sess-1");
        replies.put("/service/v2/re-auth", "{\"code\":0,\"token\":\"tk-4242\",\"entity\":{\"openid\":\"9-4242\",\"account\":\"acc\"},\"sign\":\"sg\"}");
        act.LoginQuadaNia("1", "zone one", true);
        // the first login waits for the SDK's privacy consent
        await(() -> "tk-4242".equals(IZTLibBase.getUserInfo().get("token")));
        // The token is already stored, yet the game has been told nothing until consent is given.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        ReflectionHelpers.setStaticField(GAPrivacyDialog.class, "lastClickTime", 0L);   // it drops taps within 800 ms
        // Tapping agree in the privacy fragment is what releases the pending login result to the
        // game.
        act.getFragmentManager().findFragmentByTag("PrivacyDialog").getView().findViewById(R.id.evvenia_base_privacy_agree).performClick();
        JSONObject login = new JSONObject(gameGot("Main Camera", "SendLoginResult"));
        assertEquals("9-4242", login.getString("accid"));
        assertEquals("tk-4242", login.getString("token"));
        String path = request("/service/v2/re-auth").getPath();
        // The path is passed as the failure message so the whole query shows. The id from
        // setAccount goes out as openid, and the session as token.
        assertTrue(path, path.contains("openid=4242") && path.contains("token=sess-1") && path.contains("game_id=YOUR_GAME_ID"));
        // The zone name is the second argument of LoginQuadaNia.
        assertEquals("zone one", IZTLibBase.getUserInfo().get("zoneName"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no realname block in the reply, no real-name form appears even after the looper is
        // idled.
        assertNull(act.getFragmentManager().findFragmentByTag("RealNameDialog"));
        act.LoginQuadaNia("1", "zone one", true);   // asked once on an install
        gameGot("Main Camera", "SendLoginResult");
        // On the second login, no privacy fragment is added, and the result goes straight to the
        // game.
        assertNull(act.getFragmentManager().findFragmentByTag("PrivacyDialog"));
    }

    @Test
    public void loginAwaitingRealNameReachesTheGameAfterTheForm() throws Exception {
        MiCommplatform.getInstance().setAccount(7L, "sess-7");
        // A realname block with reject 2 holds the login behind the RealNameDialog form.
        replies.put("/service/v2/re-auth", "{\"code\":0,\"token\":\"tk\",\"entity\":{\"openid\":\"9-7\",\"account\":\"a\"},"
                + "\"realname\":{\"reject\":2,\"event_type\":1}}");
        act.LoginQuadaNia("1", "zone", true);
        await(() -> act.getFragmentManager().findFragmentByTag("RealNameDialog") != null);
        Fragment form = act.getFragmentManager().findFragmentByTag("RealNameDialog");
        assertTrue(form instanceof GARealNameDialog && form.isVisible());
        // While the form is open, nothing has reached the game.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // This answers the form's submission. The login result is sent only after this reply.
        replies.put("/service/bind-idcard", "{\"code\":0}");
        ((TextView) form.getView().findViewById(R.id.evvenia_base_id_realname_et_name)).setText("张三");
        ((TextView) form.getView().findViewById(R.id.evvenia_base_id_realname_et_id)).setText("110101199003070011");
        ReflectionHelpers.setStaticField(GARealNameDialog.class, "lastClickTime", 0L);   // it drops taps within 1200 ms
        form.getView().findViewById(R.id.evvenia_base_id_antiaddiction_btn_next).performClick();
        // Submitting the filled form releases the same login result the server first returned.
        assertEquals("9-7", new JSONObject(gameGot("Main Camera", "SendLoginResult")).getString("accid"));
    }

    @Test
    public void loginAwaitingRealNameGoesOnFromTheAntiAddictionPage() throws Exception {
        MiCommplatform.getInstance().setAccount(8L, "sess-8");
        // Reject 3 opens the AntiAddictionH5Dialog instead of the form.
        replies.put("/service/v2/re-auth", "{\"code\":0,\"token\":\"tk\",\"entity\":{\"openid\":\"9-8\"},"
                + "\"realname\":{\"reject\":3,\"event_type\":1}}");
        act.LoginQuadaNia("1", "zone", true);
        await(() -> act.getFragmentManager().findFragmentByTag("AntiAddictionH5Dialog") != null);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        ((GAAntiAddictionH5Dialog) act.getFragmentManager().findFragmentByTag("AntiAddictionH5Dialog")).jumpView("login");
        // After jumpView("login"), the result's event_type reads "0", though the server sent 1.
        JSONObject login = new JSONObject(gameGot("Main Camera", "SendLoginResult"));
        assertEquals("0", login.getJSONObject("realname").getString("event_type"));
    }

    @Test
    public void payGoesToTheChannelAndOnlyAPaidOrderAnswersZero() throws Exception {
        MiCommplatform mi = MiCommplatform.getInstance();
        // Role data has to be set before paying, because it is copied into the order's extra
        // bundle.
        IZTLibBase.getInstance().loginOkQuadaNia("c1", "hero", "3", "z1", "zone one");
        // The fields are split on '|'. Amount 600 becomes an order amount of 6, o-1 becomes the cp
        // order id, ext-1 the user info, and 42 becomes the pay openid 0-42.
        act.BuyMoney("600|gem6|Gems|coin|ext-1|o-1|42", "{\"pay_type\":\"1\"}");
        // An order MiCommplatform has not marked paid answers -1.
        assertEquals("-1", gameGot("Main Camera", "PayGetResult"));
        MiBuyInfo order = mi.getOrders().get(mi.getOrders().size() - 1);
        assertEquals("o-1", order.getCpOrderId());
        assertEquals(6, order.getAmount());
        assertEquals("gem6", order.getProductCode());
        assertEquals("ext-1", order.getCpUserInfo());
        Bundle role = order.getExtraInfo();
        assertEquals("c1 hero zone one 3", role.getString("charid") + " " + role.getString("charname") + " "
                + role.getString("zoneName") + " " + role.getString("charlevel"));
        assertEquals("0-42", IZTLibBase.getPayInfo().getOpenid());

        // Marking o-2 paid before the call is what makes this order answer 0.
        mi.setPaid("o-2");
        // An extra that is not JSON leaves getJsonExtra null, and the order then has no product
        // code.
        act.BuyMoney("100|gem1|Gem|coin|x|o-2|42", "not json");
        assertEquals("0", gameGot("Main Camera", "PayGetResult"));
        assertNull(IZTLibBase.getPayInfo().getJsonExtra());
        assertNull(mi.getOrders().get(mi.getOrders().size() - 1).getProductCode());

        int orders = mi.getOrders().size();
        // With only six fields, BuyMoney shows the toast ending in (1) and places no order, as the
        // unchanged count confirms.
        act.BuyMoney("600|gem6|Gems|coin|ext|o-3", "{}");
        assertEquals("支付错误(1)", ShadowToast.getTextOfLatestToast());
        act.ChannelBuyMoney("600|p1|g1|1|s1|r1|name|10", "{}");   // the channel hook places nothing yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(orders, mi.getOrders().size());
        // Neither the bad order nor ChannelBuyMoney sends anything to the game.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void quitShowsTheChannelsExitDialogAndExitEndsTheGame() {
        assertTrue(act.IsHasQuitDialog());
        int pid = android.os.Process.myPid();
        // Clearing the killed list makes wasKilled reflect only this test.
        ShadowProcess.clearKilledProcesses();
        act.QuitQuadaNia();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the positive button, which kills the process.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(pid));
    }

    @Test
    public void channelDataComesFromTheSdkConfig() {
        IZTLibBase.getUserInfo().set("config.ad_id", "ad-7");
        // GetChannelAdid and GetTDChannalID both return the config.ad_id value.
        assertEquals("ad-7", act.GetChannelAdid());
        assertEquals("ad-7", act.GetTDChannalID());
        // 28 is the same value the data SDK reports as channelid in the start-up test.
        assertEquals(28, act.GetPlatform());
    }

    @Test
    public void lifecycleGoesToThePlayerAndTheSdk() {
        List<String> sdk = new ArrayList<>();
        // Each override records its call instead of reaching the channel SDK. The initializer
        // block gives the recorder the activity.
        IZTLibBase recorder = new ZTLibXiaomi() {
            { mActivity = act; }
            @Override public void onPauseQuadaNia() { sdk.add("pause"); }
            @Override public void onResumeQuadaNia() { sdk.add("resume"); }
            @Override public void onStartQuadaNia() { sdk.add("start"); }
            @Override public void onStopQuadaNia() { sdk.add("stop"); }
            @Override public void onRestartQuadaNia() { sdk.add("restart"); }
            @Override public void onConfigurationChangedQuadaNia(Configuration c) { sdk.add("configurationChanged"); }
            @Override public void onWindowFocusChangedQuadaNia(boolean f) { sdk.add("windowFocusChanged " + f); }
            @Override public void onNewIntentQuadaNia(Intent i) { sdk.add("newIntent"); }
            @Override public void onSaveInstanceState(Bundle b) { sdk.add("saveInstanceState"); }
            @Override public void onRequestPermissionsResultQuadaNia(int code, String[] p, int[] g) { sdk.add("permissions " + code); }
            @Override public void onActivityResultQuadaNia(int code, int result, Intent i) { sdk.add("activityResult " + code); }
            @Override public void destroyQuadaNia() { sdk.add("destroy"); }
        };
        // Replacing the singleton makes the activity forward its callbacks to the recorder.
        ReflectionHelpers.setStaticField(IZTLibBase.class, "sInstance", recorder);
        UnityPlayer player = act.unityPlayer;
        // Calls made during setup are dropped, so the list below holds only this test's.
        player.calls.clear();

        controller.pause().stop().restart().resume().windowFocusChanged(false);
        act.onConfigurationChanged(new Configuration(act.getResources().getConfiguration()));
        controller.newIntent(new Intent()).saveInstanceState(new Bundle());
        act.onRequestPermissionsResult(77, new String[0], new int[0]);
        act.onActivityResult(5, 0, null);
        // Only TRIM_MEMORY_RUNNING_CRITICAL produces lowMemory on the player. UI_HIDDEN adds
        // nothing.
        act.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        act.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        long now = SystemClock.uptimeMillis();
        act.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        act.dispatchKeyEvent(new KeyEvent(now, "x", 0, 0));
        controller.pause().stop().destroy();

        // The player gets no restart, new intent, saved state, permission or activity result.
        // Where the SDK gets destroy, the player gets quit. The SDK gets none of the memory, touch
        // or key events.
        assertEquals(List.of("pause", "stop", "start", "resume", "windowFocusChanged false", "configurationChanged",
                "lowMemory", "injectEvent MotionEvent", "injectEvent KeyEvent", "pause", "stop", "quit"), player.calls);
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "windowFocusChanged false",
                "configurationChanged", "newIntent", "saveInstanceState", "permissions 77", "activityResult 5",
                "pause", "stop", "destroy"), sdk);
    }
}
