package com.braratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.quadania.bob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GuideWebActivityTest {

    @Test
    public void savesThePagesDownload() throws Exception {
        // as UnityPlayerActivity.OpenWebView(url, 1, 0, 0)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideWebActivity.class)
                .putExtra(GuideWebActivity.KEY_URL, "https://example.test/guide")
                .putExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, 1)
                .putExtra(GuideWebActivity.VIEW_WIDTH, 0)
                .putExtra(GuideWebActivity.VIEW_HEIGHT, 0);
        ActivityController<GuideWebActivity> controller = Robolectric.buildActivity(GuideWebActivity.class, intent).setup();
        GuideWebActivity activity = controller.get();
        WebView web = (WebView) ((CustomWebView) activity.findViewById(R.id.guide_web_view)).getChildAt(0);

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("picture"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            shadowOf(web).getDownloadListener().onDownloadStart(server.url("/share/poster.png").toString(), "", "", "image/png", 7);
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.shutdown();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "battleofballs/photo/poster.png");
        assertEquals("已保存到 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("picture", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        controller.pause().stop().destroy();
        assertNull(GuideWebActivity.Instance);
    }
}
