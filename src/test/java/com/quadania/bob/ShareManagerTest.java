/*
 * Drives ShareManager.Share for each site and checks both the request the SDK received and the
 * reply the game gets. setUp wires the listener so that event 82 reaches OnShareCallBack, which
 * ends in a SetShareCallBack message to Unity carrying a result code. In these tests site 22 is a
 * WeChat chat, 23 the WeChat timeline, 6 Qzone, 1 Weibo and 24 QQ. Refused shares give a toast or
 * the code -4 and send nothing to the SDK.
 */
package com.quadania.bob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.quadania.bob.mi.wxapi.WXEntryActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private static final String PAGE = "https://game.example/page";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        // the game's listener, as UnityPlayerActivity's ztListener hands message 82 on
        IZTLibBase.getInstance().initQuadaNia("1", "bob", true, (eventId, resultId, json) -> {
            if (eventId == 82) {
                ShareManager.getInstance().OnShareCallBack(resultId, json);
            }
        });
        UnityPlayer.sentMessages.clear();
        WXAPIFactory.sentRequests.clear();
        Tencent.requests.clear();
        WBAPIFactory.requests.clear();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(0x27000D00);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The description is always "come and play" and the URL is always PAGE; only the site, type,
     * title and image vary.
     */
    private void share(int site, String type, String title, String image) throws Exception {
        ShareManager.getInstance().Share(activity, site, new JSONObject().put("type", type).put("title", title)
                .put("description", "come and play").put("image", image).put("url", PAGE).toString());
    }

    /**
     * Checks the condition before every pass, so a condition that is already true returns at once;
     * otherwise it drains the main looper every 10 ms and fails after 5 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private String[] gameGot() throws InterruptedException {
        await(() -> !UnityPlayer.sentMessages.isEmpty());
        // Removes the message it returns, so the next call sees the next one and a later isEmpty
        // check proves no extra message came.
        return UnityPlayer.sentMessages.remove(0);
    }

    @Test
    public void weChatShareIsAnsweredThroughTheEntryScreen() throws Exception {
        install(WXAPIFactory.WECHAT_PACKAGE);
        share(22, "2", "title", "");
        // The WeChat request can arrive after Share returns, so the test waits for it.
        await(() -> !WXAPIFactory.sentRequests.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // With type "2" the share goes out as a web page pointing at PAGE.
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        Bundle answer = new Bundle();
        // An empty response keeps its default error code and must reach the game as result 0.
        new SendMessageToWX.Resp().toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        assertArrayEquals(new String[] {"Main Camera", "SetShareCallBack", "0"}, gameGot());

        share(23, "0", "title", "");
        // Site 23 sends the same kind of request to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).scene);
    }

    @Test
    public void qzoneAndWeiboAreAnsweredThroughActivityResults() throws Exception {
        install(Tencent.QQ_PACKAGE);
        share(6, "2", "title", "");
        assertEquals("com.tencent.mobileqq.shareToQzone", Tencent.requests.get(0).getAction());
        // A cancelled Qzone result with no intent must reach the game as -1.
        IZTLibBase.getInstance().onActivityResultQuadaNia(Tencent.REQUEST_QZONE_SHARE, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[] {"Main Camera", "SetShareCallBack", "-1"}, gameGot());
        // One share produces exactly one message to the game.
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        share(1, "2", "title", "");
        // The Weibo request also arrives asynchronously.
        await(() -> !WBAPIFactory.requests.isEmpty());
        assertEquals(PAGE, ((WeiboMultiMessage) WBAPIFactory.requests.get(0)).mediaObject.actionUrl);
        IZTLibBase.getInstance().onActivityResultQuadaNia(WBAPIFactory.REQUEST_SHARE, Activity.RESULT_OK,
                new Intent().putExtra(WBAPIFactory.KEY_SHARE_RESULT, WBAPIFactory.RESULT_SHARE_OK));
        assertArrayEquals(new String[] {"Main Camera", "SetShareCallBack", "0"}, gameGot());
    }

    @Test
    public void sharesTheChecksRefuse() throws Exception {
        share(22, "0", "title", "");
        // Without WeChat installed, the share is refused with a toast and the game gets no
        // message.
        assertEquals("您还没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        share(24, "0", "title", "");
        assertEquals("您还没有安装QQ，无法分享", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        install(WXAPIFactory.WECHAT_PACKAGE);
        // With WeChat installed, an empty title is refused with -4.
        share(22, "0", "", "");
        assertArrayEquals(new String[] {"Main Camera", "SetShareCallBack", "-4"}, gameGot());
        // Type "1" with an empty image is refused with -4 as well.
        share(22, "1", "title", "");
        assertArrayEquals(new String[] {"Main Camera", "SetShareCallBack", "-4"}, gameGot());
        // Neither refused share reached the WeChat SDK.
        assertTrue(WXAPIFactory.sentRequests.isEmpty());
    }
}
