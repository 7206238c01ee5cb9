/*
 * Drives the WeChat, QQ and Weibo logins and checks what each SDK received. Each platform is
 * looked up by name through MPlatformReflect. The test then feeds the answer back by that
 * platform's route: WXEntryActivity for WeChat, onActivityResultQuadaNia for QQ and Weibo, and the
 * QR-code activity when WeChat is not installed. Each answer is checked as the callback's line
 * "code action data". setUp builds a fresh activity and IZTLibBase and clears the static request
 * lists the SDK classes record into, so index 0 is always this test's first request. BitmapUtil's
 * JPEG size limits and its refusal to decode large network images are also covered.
 */
package com.evvenia.gup.sharesdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.qq.MPlatformQQ;
import com.evvenia.gup.sharesdk.wb.BitmapUtil;
import com.evvenia.gup.sharesdk.wb.MPlatformWB;
import com.evvenia.gup.sharesdk.wx.WXQrcodeActivity;
import com.quadania.bob.mi.wxapi.WXEntryActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Social login on the platforms (the answers reach the login's callback) and their share images. */
@RunWith(RobolectricTestRunner.class)
public class MPlatformTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Turns each answer into one string; in these assertions action 4 goes with WeChat, 1 with QQ
     * and 8 with Weibo.
     */
    private final MShareSDKCallback callback = (code, action, data) -> results.add(code + " " + action + " " + data);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
        // The game id "1" set here is what the QR-code test expects in its X-GAME-ID header.
        IZTLibBase.getInstance().initQuadaNia("1", "bob", true, (eventId, resultId, json) -> { });
        WXAPIFactory.sentRequests.clear();
        Tencent.requests.clear();
        WBAPIFactory.requests.clear();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Adds the package to the shadow package manager so the platform finds the app installed;
        // without WeChat installed, the WeChat login takes the QR-code route instead.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void loginsInTheAppsAnswerTheCallback() {
        install(WXAPIFactory.WECHAT_PACKAGE);
        MPlatformReflect.getMPlatform("MPlatformWX").doLogin(activity, callback);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentRequests.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        Bundle answer = new Bundle();
        // The response travels as bundle extras and reaches the login when WXEntryActivity is
        // launched with them.
        resp.toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 4 {\"code\":\"wx-code\"}", results.get(0));

        install(Tencent.QQ_PACKAGE);
        MPlatformReflect.getMPlatform("MPlatformQQ").doLogin(activity, callback);
        assertEquals("YOUR_QQ_APP_ID", Tencent.requests.get(0).getStringExtra("appid"));
        // QQ answers through the activity result with Tencent's login request code, and the
        // response JSON is passed on as the callback data.
        IZTLibBase.getInstance().onActivityResultQuadaNia(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"q1\"}"));
        assertEquals("0 1 {\"openid\":\"q1\"}", results.get(1));

        MPlatformReflect.getMPlatform("MPlatformWB").doLogin(activity, callback);
        assertEquals("YOUR_WB_APP_KEY", ((AuthInfo) WBAPIFactory.requests.get(0)).getAppKey());
        // A cancelled Weibo result with no intent becomes code -1 with the Chinese cancel text as
        // data.
        IZTLibBase.getInstance().onActivityResultQuadaNia(WBAPIFactory.REQUEST_AUTH, Activity.RESULT_CANCELED, null);
        assertEquals("-1 8 取消", results.get(2));
    }

    @Test
    public void aLoginWhoseSdkDoesNotStartIsAnErrorAndTheNextLoginStartsIt() {
        // With an empty app id the QQ SDK does not start, and doLogin reports -2 with empty data.
        IZTLibBase.getUserInfo().set("config.share.qq.MAppID", "");
        new MPlatformQQ().doLogin(activity, callback);
        assertEquals("-2 1 ", results.get(0));

        MPlatformWB weibo = new MPlatformWB();
        IZTLibBase.getUserInfo().set("config.share.wb.MAppID", "");
        weibo.doLogin(activity, callback);
        assertEquals("-2 8 ", results.get(1));
        IZTLibBase.getUserInfo().set("config.share.wb.MAppID", "YOUR_WB_APP_KEY");
        // The same MPlatformWB object is reused, so a failed start is not remembered: once the key
        // is set, the next doLogin starts the SDK.
        weibo.doLogin(activity, callback);
        // Index 0 is the first request at all, because the failed attempt sent none.
        assertEquals("YOUR_WB_APP_KEY", ((AuthInfo) WBAPIFactory.requests.get(0)).getAppKey());
    }

    /** A square picture: a smooth gradient, or noise that no JPEG quality makes small. */
    private static Bitmap picture(int size, boolean noise) {
        // The gradient puts x in red and y in green; above 255 the shifted values spill into the
        // next channel up, and alpha is always forced to 0xff.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Fixed seed 1, so the noise and therefore the compressed sizes are the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, 0xff000000 | (noise ? random.nextInt() : x << 16 | y << 8));
            }
        }
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareImagesKeepToTheirSizeLimits() throws Exception {
        // in kilobytes: a photo within 100 KB keeps full quality; noise stops at quality 0, over 1 KB
        Bitmap photo = picture(300, false);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, full);
        // Under a 100 KB limit the gradient needs no reduction, so the result is as long as a
        // plain quality-100 JPEG of the same bitmap.
        assertEquals(full.size(), BitmapUtil.bmpToByteArray(photo, 100, false).length);
        // Noise cannot be squeezed under 1 KB, so BitmapUtil stops at its lowest quality and still
        // returns the oversized bytes.
        assertTrue(BitmapUtil.bmpToByteArray(picture(300, true), 1, false).length > 1024);

        // a network image of 50 KB or more is not decoded, however little of it has arrived yet
        try (MockWebServer server = new MockWebServer()) {
            // The first queued reply is a small 64-pixel gradient PNG, which is allowed to decode.
            server.enqueue(new MockResponse().setBody(new Buffer().write(png(picture(64, false)))));
            for (int i = 0; i < 3; i++) {
                // Three 150-pixel noise PNGs follow, each sent at 16 KB per 100 ms, one for each
                // of the three decodes that must return null.
                server.enqueue(new MockResponse().setBody(new Buffer().write(png(picture(150, true))))
                        .throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS));
            }
            // Binds to loopback, and port 0 lets the system pick a free port.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            String url = server.url("/image.png").toString();
            assertNotNull(BitmapUtil.decodeUrl(url));
            // MockWebServer serves queued replies in order whatever the path, so every call below
            // takes the next reply.
            assertNull(BitmapUtil.decodeUrl(url));
            // MPlatformWB and MPlatformQQ apply the same limit through their own decodeUrl.
            assertNull(new MPlatformWB().decodeUrl(url));
            assertNull(new MPlatformQQ().decodeUrl(url));
        }
    }

    @Test
    public void withoutWeChatTheLoginGoesThroughTheQrCodeScreen() throws Exception {
        Intent qr = null;
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(
                    "{\"data\":{\"appid\":\"wx-app\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"signature\":\"sig\"}}"));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // Points the ticket request at the local server; WeChat is not installed in this test,
            // so doLogin must fetch a ticket first.
            IZTLibBase.getUserInfo().set("config.share.wx.ticket.url", server.url("/v2/auth/third-ticket").toString());

            MPlatformReflect.getMPlatform("MPlatformWX").doLogin(activity, callback);
            RecordedRequest ticket = server.takeRequest(5, TimeUnit.SECONDS);
            // The ticket request body carries the WeChat app id, and its header carries the game
            // id from setUp.
            assertTrue(ticket.getBody().readUtf8().contains("YOUR_WX_APP_ID"));
            assertEquals("1", ticket.getHeader("X-GAME-ID"));
            // the server stays up until the reply has been read
            for (long end = System.currentTimeMillis() + 5000; qr == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                // Runs posted work on every pass and then looks for a newly started activity,
                // which is the QR-code screen once the ticket reply has been handled.
                shadowOf(Looper.getMainLooper()).idle();
                qr = shadowOf(activity).getNextStartedActivity();
            }
        }
        if (qr == null) {
            fail("no QR-code screen");
        }
        Robolectric.buildActivity(WXQrcodeActivity.class, qr).setup();
        DiffDevOAuthFactory.OAuth oauth = (DiffDevOAuthFactory.OAuth) DiffDevOAuthFactory.getDiffDevOAuth();
        // The ticket's signature "sig" is the fifth argument of the latest QR auth request the
        // screen made.
        assertEquals("sig", oauth.requests.get(oauth.requests.size() - 1)[4]);
        // Finishing that auth with OK and code "qr-code" must give the same callback as a login in
        // the app.
        oauth.listeners.get(oauth.listeners.size() - 1).onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "qr-code");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 4 {\"code\":\"qr-code\"}", results.get(0));
    }
}
