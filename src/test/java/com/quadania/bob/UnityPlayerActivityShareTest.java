/*
 * Checks the sharing and social-auth paths, from the game's call to the answer the game gets. A
 * Tencent share answers through the launcher's onActivityResult. DouYin auth and video share
 * answer through DouYinEntryActivity. Kwai auth and video share answer through KwaiOpenAPI
 * callbacks. Saving a video goes to the gallery through MediaStore. The class builds on
 * UnityPlayerActivitySdkBase for a set-up activity, install to make the target apps present, and
 * gameGot to take each answer off the message list.
 */
package com.quadania.bob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.quadania.bob.social.douyinapi.DouYinEntryActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class UnityPlayerActivityShareTest extends UnityPlayerActivitySdkBase {

    private String video() throws Exception {
        // Every call writes the same three-byte clip under the external files directory and
        // returns its path. The share and save calls read that path.
        File video = new File(act.getExternalFilesDir(null), "clip.mp4");
        Files.write(video.toPath(), new byte[] {7, 8, 9});
        return video.getPath();
    }

    private Activity douyinAnswers(Intent answer) {
        // A reply arrives by building DouYinEntryActivity with the answer intent. setup runs its
        // onCreate, which reads the intent.
        return Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup().get();
    }

    @Test
    public void shareGoesToTheSharePluginAndItsAnswerReachesTheGame() throws Exception {
        // Installing the package makes the target app count as present for the share.
        install(Tencent.QQ_PACKAGE);
        Tencent.requests.clear();
        // Type "2" with a url is the case checked here: the url reaches the outgoing intent as
        // targetUrl.
        act.ShareContent(24, new JSONObject().put("type", "2").put("title", "come").put("description", "play")
                .put("image", "").put("url", "https://game.example/page").toString());
        await(() -> !Tencent.requests.isEmpty());
        Intent toQq = Tencent.requests.get(0);
        assertEquals("https://game.example/page", toQq.getStringExtra("targetUrl"));
        // QQ's answer comes back through the launcher's onActivityResult to the SDK
        shadowOf(act).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        // A ret of 0 in the response is passed to the game as "0".
        assertEquals("0", gameGot("Main Camera", "SetShareCallBack"));
    }

    @Test
    public void douyinAuthAndVideoShareAnswerThroughItsEntryScreen() throws Exception {
        install(DouYinOpenApiFactory.DOUYIN_PACKAGE);
        DouYinOpenApiFactory.requests.clear();
        act.appAuthDouYin();
        Authorization.Request auth = (Authorization.Request) DouYinOpenApiFactory.requests.get(0);
        // The auth request names the entry activity as its callback, so answers come back there.
        assertEquals(DouYinEntryActivity.class.getName(), auth.callerLocalEntry);
        // Type 2 with an auth code answers AppAuthDouYinResult with the code itself.
        Activity entry = douyinAnswers(new Intent().putExtra(DouYinOpenApiFactory.KEY_TYPE, 2)
                .putExtra(DouYinOpenApiFactory.KEY_AUTH_CODE, "dy-code"));
        assertEquals("dy-code", gameGot("NativeMessager", "AppAuthDouYinResult"));
        // After answering, the entry screen starts the launcher again.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // Null tags become an empty hashtag list, and the third argument becomes the request's
        // state.
        act.shareVideoDouYin(new String[] {video()}, null, "openid-1");
        Share.Request share = (Share.Request) DouYinOpenApiFactory.requests.get(1);
        assertEquals("openid-1", share.mState);
        assertTrue(share.mHashTagList.isEmpty());
        // The file path is turned into a content URI under the app's provider, keeping the file
        // name.
        assertEquals("content://com.quadania.bob.provider/external_files/clip.mp4",
                ((VideoObject) share.mMediaContent.mMediaObject).mVideoPaths.get(0));
        // Type 4 with no error code answers ShareDouYinResult with empty text.
        douyinAnswers(new Intent().putExtra(DouYinOpenApiFactory.KEY_TYPE, 4));
        assertEquals("", gameGot("NativeMessager", "ShareDouYinResult"));
        // With an error, the share answer goes to AppAuthDouYinResult instead. It starts with
        // "error:" and the type, then the code and the message.
        douyinAnswers(new Intent().putExtra(DouYinOpenApiFactory.KEY_TYPE, 4)
                .putExtra(DouYinOpenApiFactory.KEY_ERROR_CODE, -2).putExtra(DouYinOpenApiFactory.KEY_ERROR_MSG, "cancelled"));
        assertEquals("error:4|取消分享  code：-2 文案：cancelled", gameGot("NativeMessager", "AppAuthDouYinResult"));
    }

    @Test
    public void kwaiAuthAndVideoShareAnswerTheGame() throws Exception {
        install("com.kuaishou.nebula");
        KwaiOpenAPI.requests.clear();
        act.appAuthKuaiShou();
        // The auth result is passed straight to the game as AppAuthKuaiShouResult.
        KwaiAuthAPI.getInstance().onAuthResult("kw-code");
        assertEquals("kw-code", gameGot("NativeMessager", "AppAuthKuaiShouResult"));

        act.shareVideoKuaiShou(new String[] {video()}, new String[] {"ball"}, "dropped");
        // Each tag gets a leading '#', so "ball" becomes "#ball".
        assertEquals("#ball", ((SingleVideoPublish.Req) KwaiOpenAPI.requests.get(0)).mediaInfo.mTag);
        BaseResp failed = new BaseResp();
        failed.errorCode = -1;
        KwaiOpenAPI.dispatch(failed);   // only a finished share answers the game
        BaseResp done = new BaseResp();
        done.errorCode = 100;
        // An error code of 100 counts as finished and answers ShareKuaiShouResult with empty text.
        KwaiOpenAPI.dispatch(done);
        assertEquals("", gameGot("NativeMessager", "ShareKuaiShouResult"));
    }

    @Test
    public void saveVideoToCameraPublishesTheVideoInTheGallery() throws Exception {
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        // The flag records whether the save closed the gallery stream after writing.
        boolean[] closed = {false};
        ByteArrayOutputStream gallery = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        Uri item = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build();
        // The stream is registered for the item URI ending in 1, the one the save writes to.
        resolver.registerOutputStream(item, gallery);
        act.saveVideoToCamera(null);   // nothing to save
        // A null array returns before any insert.
        assertTrue(resolver.getInsertStatements().isEmpty());
        act.saveVideoToCamera(new String[] {video()});
        // The insert places the video under Pictures/dh.
        assertEquals("Pictures/dh", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals(new byte[] {7, 8, 9}, gallery.toByteArray());
        assertTrue(closed[0]);
        // Clearing IS_PENDING in the one update publishes the item once the copy has succeeded.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));

        act.saveVideoToCamera(new String[] {video() + ".gone"});   // a copy that fails is not published
        // The failed copy adds no update and deletes the item it inserted.
        assertEquals(1, resolver.getUpdateStatements().size());
        assertEquals(1, resolver.getDeleteStatements().size());
    }
}
