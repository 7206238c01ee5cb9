/*
 * Checks that KwaiManager.AppAuth, with the app it needs absent, shows a toast asking for the
 * install. It then reports error -1005 to the game's NativeMessager object as
 * AppAuthKuaiShouResult.
 */
package com.quadania.bob.social.kwaiapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KwaiManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both lists are static, so clearing them keeps one test's requests and messages out of
        // the next.
        KwaiOpenAPI.requests.clear();
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Only the newest message is checked, so any earlier ones sent by the same call do not matter.
     */
    private String[] lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void authWithoutKwaiAsksToInstallIt() {
        KwaiManager.getInstance().AppAuth(activity);

        assertEquals("请先安装快手", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"NativeMessager", "AppAuthKuaiShouResult",
                "error:-1005 errMsg:kwai app is not installed"}, lastMessage());
    }
}
