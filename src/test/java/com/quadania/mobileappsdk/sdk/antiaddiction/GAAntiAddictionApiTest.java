/*
 * Checks that a login or pay result sent through sendMessage opens an anti-addiction view chosen
 * by its realname.reject value: either the real-name form or an H5 page. It also checks that
 * realname.intval starts a repeating heartbeat to the configured active url. Setup installs a
 * recording IZTLibBase subclass as the singleton, points both config urls at a loopback
 * MockWebServer, initialises the SDK and sets the account id used as openid and uid. Views are
 * fragments found by tag after idling the main looper. Server answers are handled on other
 * threads, so tests poll with short real sleeps.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.permission.GaPrivacyH5ActivityTest;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GAAntiAddictionApiTest {

    /** The channel adapter as IZTLibBase.newInstance makes it, recording the real-name callbacks. */
    public static class Lib extends IZTLibBase {
        /**
         * The channelRealNameCallBack results in call order; tests read index 0.
         */
        public final List<JSONObject> realName = new ArrayList<>();

        public Lib(Activity activity) {
            // The base class's mActivity is set here so that SDK code showing dialogs through this
            // adapter has a host activity.
            mActivity = activity;
        }

        @Override
        public void channelRealNameCallBack(JSONObject result) {
            realName.add(result);
        }

        /**
         * newInstance runs first so its own setup for the activity happens. The private static
         * sInstance is then replaced by reflection, so the SDK calls this recording Lib. The
         * static isShowing flag and the GAAntiAddictionApi singleton are reset because both
         * outlive a single test.
         */
        public static Lib install(Activity activity) throws Exception {
            IZTLibBase.newInstance(activity);
            Lib lib = new Lib(activity);
            java.lang.reflect.Field f = IZTLibBase.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, lib);
            // Left true from an earlier test, this flag would block every new view, since only one
            // view is shown at a time.
            GAAntiAddictionApi.isShowing = false;
            GAAntiAddictionApi.getInstance().clear();
            return lib;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private Lib lib;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib = Lib.install(activity);
        // The trailing slash is removed so appended paths such as /certification/active and
        // /fcm/3.html get a single slash.
        String base = server.url("/").toString().replaceAll("/$", "");
        IZTLibBase.getUserInfo().set("config.antiaddiction.active.url", base + "/certification/active");
        IZTLibBase.getUserInfo().set("config.antiaddiction.page.url", base);
        // The game id "1001" set here comes back as game_id in the heartbeat body.
        lib.initQuadaNia("1001", "bob", true, (id, code, json) -> { });
        IZTLibBase.getUserInfo().set("accid", "9-4242");
    }

    @After
    public void tearDown() throws Exception {
        GAAntiAddictionApi.getInstance().clear();
        server.shutdown();
    }

    /**
     * Builds a successful result (errcode 0) whose entity carries the openid. A null realname
     * leaves that key out; at 297 such a login closes any open view.
     */
    private static ZTMessage result(String realname) throws Exception {
        ZTMessage message = new ZTMessage();
        message.errcode = 0;
        message.put("entity", new JSONObject("{\"openid\":\"9-4242\",\"account\":\"acc\",\"type\":1}"));
        if (realname != null) {
            message.put("realname", new JSONObject(realname));
        }
        return message;
    }

    private Fragment shown(String tag) {
        // Fragment transactions are posted to the main looper, so it is idled before the lookup.
        // The method returns null when no fragment with that tag is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static String md5(String s) throws Exception {
        // %032x gives 32 lower-case hex digits and pads with leading zeros, which BigInteger's own
        // conversion would drop.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void loginResultOpensRealNameAndHeartbeatReportsPlayTime() throws Exception {
        // reject 2 opens the real-name form. intval 1 sets a one-minute heartbeat, and duration 30
        // is later passed on to the H5 page.
        lib.sendMessage(1, result("{\"reject\":2,\"intval\":1,\"duration\":30}"));
        GARealNameDialog realName = (GARealNameDialog) shown("RealNameDialog");
        assertTrue(realName.isVisible());
        assertNotNull(realName.getView().findViewById(ResourceUtil.getId(activity, "evvenia_base_id_realname_et_name")));
        realName.getView().findViewById(ResourceUtil.getId(activity, "evvenia_base_id_antiaddiction_img_close")).performClick();
        assertFalse(GAAntiAddictionApi.isShowing);

        // every intval minutes: the heartbeat, signed with the md5 of the key-sorted values twice
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"reject\":3}}"));
        // Advancing the looper clock by intval fires the heartbeat. The request itself leaves on a
        // network thread, so takeRequest waits in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        RecordedRequest beat = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/certification/active", beat.getPath());
        // A TreeMap keeps keys sorted, so values() yields the key-sorted order the signature uses.
        // sign is removed first so it is not part of its own input.
        TreeMap<String, String> params = new TreeMap<>();
        for (String pair : beat.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String sign = params.remove("sign");
        assertEquals("9-4242", params.get("openid"));
        assertEquals("1001", params.get("game_id"));
        // timespan carries the intval, 1.
        assertEquals("1", params.get("timespan"));
        String values = String.join("", params.values());
        // For example, if the sorted values joined give "ab", the expected sign is md5("abab").
        // The received sign is lower-cased before comparison.
        assertEquals(md5(values + values), sign.toLowerCase());

        // its reject opens the anti-addiction page of that type
        GAAntiAddictionH5Dialog page = null;
        // The heartbeat answer is parsed off the test thread, so this polls for up to ten seconds.
        // shown() idles the looper on each pass.
        for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            page = (GAAntiAddictionH5Dialog) shown("AntiAddictionH5Dialog");
        }
        ViewGroup content = page.getView().findViewById(ResourceUtil.getId(activity, "evvenia_base_id_lin_webview_content"));
        // The WebView is added at runtime as the first child of the content container.
        WebView webView = (WebView) content.getChildAt(0);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // reject 3 from the heartbeat selects /fcm/3.html under the page url. The query is
        // compared separately: duration comes from the login result and uid from accid.
        assertEquals(server.url("/fcm/3.html").toString(), loaded.buildUpon().clearQuery().build().toString());
        assertEquals("30", loaded.getQueryParameter("duration"));
        assertEquals("9-4242", loaded.getQueryParameter("uid"));

        // a server stop ends the heartbeat
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"stop\":1}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // This gives the stop answer, handled on another thread, three real seconds to reach the
        // main looper before the clock is advanced again.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two more minutes with no request shows that no further heartbeat was scheduled after
        // stop.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // the page: other sites open in the web screen, "login" hands the login on to the channel
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/faq");
        // A link to another host is not loaded in the dialog; ZTBaseWebActivity is started
        // instead.
        assertEquals(ZTBaseWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.setJsonObject(new JSONObject("{\"realname\":{\"event_type\":1}}"));
        page.jumpView("login");
        // The page's event_type 1 reaches the channel as "0" after jumpView("login"), and the page
        // closes.
        assertEquals("0", lib.realName.get(0).getJSONObject("realname").getString("event_type"));
        assertFalse(GAAntiAddictionApi.isShowing);
    }

    @Test
    public void payResultOpensRealNameOneViewAtATime() throws Exception {
        // reject 4 from a pay result also opens the real-name form.
        lib.sendMessage(3, result("{\"reject\":4}"));
        GARealNameDialog realName = (GARealNameDialog) shown("RealNameDialog");
        assertTrue(realName.isVisible());
        lib.sendMessage(3, result("{\"reject\":5}"));   // one view at a time
        // While a view is showing, the second result's reject 5 opens nothing.
        assertNull(shown("AntiAddictionH5Dialog"));
        assertTrue(GAAntiAddictionApi.isShowing);
        lib.sendMessage(1, result(null));   // a new login closes it
        assertNull(shown("RealNameDialog"));
        assertFalse(GAAntiAddictionApi.isShowing);
    }

    /**
     * Every method of this proxy returns the given boolean. The client under test can therefore
     * read only boolean answers such as isForMainFrame from it.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void pageShowsRetryOnlyWhenItselfFailsAndRefusesBadCertificates() {
        // Opens the type 3 page directly, with no JSON.
        GAAntiAddictionApi.getInstance().gotoAntiAddictionView(activity, 3, null);
        View page = shown("AntiAddictionH5Dialog").getView();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_lin_webview_content"))).getChildAt(0);
        View retry = page.findViewById(ResourceUtil.getId(activity, "evvenia_base_id_webview_loading_dialog_retry"));
        // A failed sub-resource, not the main frame, leaves the page visible and the retry view
        // hidden.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(false), null);   // an image
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        // Only a main-frame HTTP error swaps the web view for the retry view.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(true), null);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        GaPrivacyH5ActivityTest.assertCertificateErrorCancels(webView);
    }
}
