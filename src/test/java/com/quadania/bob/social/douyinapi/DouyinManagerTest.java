package com.quadania.bob.social.douyinapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DouyinManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DouYinOpenApiFactory.requests.clear();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void authAndVideoShareGoToDouyinWithContentUris() {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = DouYinOpenApiFactory.DOUYIN_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        File video = new File(activity.getExternalFilesDir(null), "clip.mp4");

        DouyinManager.getInstance().AppAuth(activity);
        DouyinManager.getInstance().ShareVideo(activity, new String[] {video.getPath()}, new String[] {"game"}, "openid-1");

        Authorization.Request auth = (Authorization.Request) DouYinOpenApiFactory.requests.get(0);
        assertEquals("user_info,video.data", auth.scope);
        assertEquals("com.quadania.bob.social.douyinapi.DouYinEntryActivity", auth.callerLocalEntry);
        Share.Request share = (Share.Request) DouYinOpenApiFactory.requests.get(1);
        assertEquals("openid-1", share.mState);
        assertEquals("game", share.mHashTagList.get(0));
        String uri = ((VideoObject) share.mMediaContent.mMediaObject).mVideoPaths.get(0);
        assertEquals("content://com.quadania.bob.provider/external_files/clip.mp4", uri);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void shareWithoutDouyinTellsTheGame() {
        DouyinManager.getInstance().ShareVideo(activity, new String[] {"/sdcard/a.mp4"}, new String[0], "");

        assertTrue(DouYinOpenApiFactory.requests.isEmpty());
        assertArrayEquals(new String[] {"NativeMessager", "AppAuthDouYinResult", "error:抖音授权失败,不支持分享"},
                UnityPlayer.sentMessages.get(0));
    }
}
