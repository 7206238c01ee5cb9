package com.galbevel.sdk.qiuqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GiantSDKTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ReflectionHelpers.setStaticField(GADCSDKApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GADCWrappedData.class, "wrappedData", null);
    }

    @After
    public void tearDown() throws Exception {
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, null);
        GADCLog.setDebug(false);
        server.shutdown();
    }

    @Test
    public void gameEventReachesCollectorWithRegistrationAndDeviceData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host answers getProcessMemoryInfo with null: with no process record GADCStorage skips it
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        IZTLibBase.getUserInfo().set(GADCSDKApi.CONFIG_COLLECTOR_URL, server.url("/gadc/event").toString());
        server.enqueue(new MockResponse());

        GiantSDK.onCreateGiant(activity);
        GiantSDK.enableDebugData();
        GiantSDK.initData("app-7", "chan-3", "uuid-9");
        GiantSDK.onGAEvent("game-1", "1010", "{\"openid\":\"o-5\"}", 0, true);

        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/gadc/event", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("1010", body.getString("eventid"));
        assertEquals("game-1", body.getString("gameid"));
        assertEquals("{\"openid\":\"o-5\"}", body.getString("content"));
        // registration and the event's own user fields
        assertEquals("app-7", body.getString("appid"));
        assertEquals("chan-3", body.getString("channelid"));
        assertEquals("uuid-9", body.getString("gameuuid"));
        assertEquals("o-5", body.getString("openid"));
        // device data from the collectors
        assertEquals(activity.getPackageName(), body.getString("app_name"));
        assertEquals(Build.MODEL, body.getString("b_model"));
        for (String key : new String[]{"b_isemulator", "screen_density", "net_type", "cpu_count",
                "sim_slot_count", "has_camera", "disk_total", "sdk_modules"}) {
            assertTrue(key, body.has(key));
        }
        assertTrue(body.getString("app_lists").startsWith("["));
        // the debug switch opened the data SDK's log
        assertTrue(ShadowLog.getLogsForTag("GiantSdkDC").stream()
                .anyMatch(l -> l.msg.startsWith("registerSDK appId=app-7")));
    }
}
