package com.quadania.mobileappsdk.datasdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GADCSDKApiTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ReflectionHelpers.setStaticField(GADCSDKApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GADCWrappedData.class, "wrappedData", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host answers getProcessMemoryInfo with null: with no process record GADCStorage skips it
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        IZTLibBase.newInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, null);
        IZTLibBase.getUserInfo().set("dataUpload_Close", null);
        server.shutdown();
    }

    private JSONObject take() throws Exception {
        return new JSONObject(server.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8());
    }

    @Test
    public void coreAndReflectiveCallersReachCollector() throws Exception {
        // the SDK config names the collector; a run points it at this machine
        assertTrue(IZTLibBase.getUserInfo().get(GADCSDKApi.CONFIG_COLLECTOR_URL).startsWith("https://"));
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, server.url("/c").toString());
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());

        IZTLibBase.getInstance().onGAEvent("g-1", "1010", "{\"openid\":\"o-1\",\"account\":\"a-1\"}", 0, true);
        JSONObject full = take();
        assertEquals("g-1", full.getString("gameid"));
        assertEquals("o-1", full.getString("openid"));
        assertTrue(full.has("cpu_count") && full.has("app_lists"));
        // the data SDK's own config: plugin object and settings from gadcsdk_config.properties
        assertEquals(IGADCBase.class, IGADCBase.getInstance().getClass());
        assertEquals("0", IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp"));

        // as GUPChannelBuriedPoint calls it: simple data, the user fields of the login kept
        ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                .method("instance", activity)
                .method("event", "pt.8001", "{\"code\":\"7\"}", 0, false);
        JSONObject simple = take();
        assertEquals("pt.8001", simple.getString("eventid"));
        assertFalse(simple.has("gameid"));
        assertFalse(simple.has("cpu_count"));
        assertTrue(simple.has("android_id") && simple.has("net_type"));
        assertEquals("a-1", simple.getString("account"));
        // the installed-app list goes at most once a day
        IZTLibBase.getInstance().onGAEvent("g-1", "pt.2001", "{}", 0, true);
        JSONObject again = take();
        assertTrue(again.has("cpu_count"));
        assertFalse(again.has("app_lists"));
    }

    @Test
    public void closedUploadOrNoAddressSendsNothing() throws Exception {
        GADCSDKApi api = GADCSDKApi.instance(activity);
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, server.url("/c").toString());
        IZTLibBase.getUserInfo().set("dataUpload_Close", "1");
        api.event("12001", "{}", GADCWritePolicy.GADC_WriteDataPolicyNetwork, false);

        IZTLibBase.getUserInfo().set("dataUpload_Close", "0");
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, "");
        api.event("12001", "{}", GADCWritePolicy.GADC_WriteDataPolicyNetwork, false);

        assertNull(server.takeRequest(2, TimeUnit.SECONDS));
    }
}
