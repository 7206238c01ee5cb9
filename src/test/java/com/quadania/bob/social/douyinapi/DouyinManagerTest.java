/*
 * Checks that a ShareVideo call on DouyinManager, when sharing is not supported, sends no request
 * through DouYinOpenApiFactory. Instead it reports an error to the game's NativeMessager object as
 * AppAuthDouYinResult.
 */
package com.quadania.bob.social.douyinapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DouyinManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both lists are static and kept across tests, so each test starts with them empty.
        DouYinOpenApiFactory.requests.clear();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void shareWithoutDouyinTellsTheGame() {
        DouyinManager.getInstance().ShareVideo(activity, new String[] {"/sdcard/a.mp4"}, new String[0], "");

        assertTrue(DouYinOpenApiFactory.requests.isEmpty());
        assertArrayEquals(new String[] {"NativeMessager", "AppAuthDouYinResult", "error:抖音授权失败,不支持分享"},
                UnityPlayer.sentMessages.get(0));
    }
}
