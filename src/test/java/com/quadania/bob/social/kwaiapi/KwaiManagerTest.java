package com.quadania.bob.social.kwaiapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.kwai.auth.KwaiAuthAPI;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KwaiManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiOpenAPI.requests.clear();
        UnityPlayer.sentMessages.clear();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String[] lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void authAndVideoShareAnswerTheGame() {
        install("com.kuaishou.nebula");
        KwaiManager.getInstance().AppAuth(activity);
        KwaiAuthAPI.getInstance().onAuthResult("code-7");
        assertArrayEquals(new String[] {"NativeMessager", "AppAuthKuaiShouResult", "code-7"}, lastMessage());

        String video = new File(activity.getExternalFilesDir(null), "clip.mp4").getPath();
        KwaiManager.getInstance().ShareVideo(activity, new String[] {video}, new String[] {"a", "b"});
        SingleVideoPublish.Req req = (SingleVideoPublish.Req) KwaiOpenAPI.requests.get(0);
        assertEquals("content://com.quadania.bob.provider/external_files/clip.mp4", req.mediaInfo.mMultiMediaAssets.get(0));
        assertEquals("#a#b", req.mediaInfo.mTag);

        BaseResp failed = new BaseResp();
        failed.errorCode = -1;
        KwaiOpenAPI.dispatch(failed);
        assertEquals(1, UnityPlayer.sentMessages.size());
        BaseResp done = new BaseResp();
        done.errorCode = 100;
        KwaiOpenAPI.dispatch(done);
        assertArrayEquals(new String[] {"NativeMessager", "ShareKuaiShouResult", ""}, lastMessage());
    }

    @Test
    public void authWithoutKwaiAsksToInstallIt() {
        KwaiManager.getInstance().AppAuth(activity);

        assertEquals("请先安装快手", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"NativeMessager", "AppAuthKuaiShouResult",
                "error:-1005 errMsg:kwai app is not installed"}, lastMessage());
    }
}
