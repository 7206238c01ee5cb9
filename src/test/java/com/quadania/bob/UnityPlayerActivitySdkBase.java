package com.quadania.bob;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galbevel.channel.base.util.BaseUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.permission.GAPrivacyDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The game's side: the launcher started, the SDK config's servers on a local server, InitPlugins called. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityPlayerActivitySdkBase {
    /** Server replies by path prefix; other paths answer 404. */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    protected final MockWebServer server = new MockWebServer();
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity act;

    @Before
    public void startGame() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Prefixes are tried in the map's iteration order, which ConcurrentHashMap does
                // not fix, so two overlapping prefixes have no set winner.
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    // getPath includes the query string, so a re-auth call carrying parameters
                    // still matches its bare path prefix.
                    if (request.getPath().startsWith(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system choose a free port. That port reaches the SDK only through the
        // URLs rewritten below.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        GAAntiAddictionApi.isShowing = false;
        // the data SDK's singletons keep an earlier test's context (and its preferences)
        ReflectionHelpers.setStaticField(GADCSDKApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GADCWrappedData.class, "wrappedData", null);
        // Clearing before the activity is built keeps an earlier test's anti-addiction state out
        // of this test's InitPlugins.
        GAAntiAddictionApi.getInstance().clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        act = controller.get();
        // This is stored after setup but before InitPlugins, so InitPlugins already sees consent.
        // A test that wants a first install deletes it again.
        ZTSharedPrefs.putPair(act, GAPrivacyDialog.GIANT_USER_AGREE_PRIVACY, true);   // agreed on an earlier run
        // server.url("/") ends in a slash. Removing it makes base plus a path such as
        // "/gadc/event" carry exactly one slash between port and path.
        String base = server.url("/").toString().replaceAll("/$", "");
        for (String key : BaseUtil.getProperties(act).stringPropertyNames()) {
            if (key.endsWith(".url")) {
                // Keys come from the properties file, but values are read from and written back to
                // getUserInfo(). Only each URL's path is kept, while scheme, host and port become
                // the local server's.
                String path = URI.create(IZTLibBase.getUserInfo().get(key)).getPath();
                IZTLibBase.getUserInfo().set(key, base + path);
            }
        }
        act.InitPlugins();
        // Messages caused by InitPlugins are dropped, so tests see only those their own calls
        // produce.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void stopServer() throws Exception {
        GAAntiAddictionApi.getInstance().clear();
        server.shutdown();
    }

    /**
     * Makes the package manager report pkg as installed, for calls that look for another app
     * before handing work to it.
     */
    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(act.getPackageManager()).installPackage(info);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before every wait, so a condition that is already true returns
        // at once. Otherwise the loop idles the looper and sleeps 10 ms, for about 10 s at most.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** The text of the first message to the game's object.method, taken off the list. */
    protected static String gameGot(String object, String method) throws InterruptedException {
        // A one-slot array lets the lambda hand back the match, since a captured local must be
        // effectively final.
        String[][] found = new String[1][];
        await(() -> {
            synchronized (UnityPlayer.sentMessages) {
                for (String[] m : UnityPlayer.sentMessages) {
                    if (m[0].equals(object) && m[1].equals(method)) {
                        // Removing the match makes a second gameGot for the same object and method
                        // wait for a new message. The loop returns straight after the removal, so
                        // iteration never continues past it.
                        UnityPlayer.sentMessages.remove(m);
                        found[0] = m;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0][2];
    }

    /** The next request the server saw under this path. */
    protected RecordedRequest request(String path) throws InterruptedException {
        // takeRequest consumes requests in arrival order. Those under other paths are dropped for
        // good, and a 10 s gap with no request ends the search with an AssertionError.
        for (RecordedRequest r; (r = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
