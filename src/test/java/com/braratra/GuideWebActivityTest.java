/*
 * Drives GuideWebActivity and DownloadManager against local MockWebServer instances and checks
 * where downloads land and what the callbacks report. Results arrive asynchronously, so each wait
 * polls up to 100 times at 50 ms and idles the main Looper each round so that posted callbacks and
 * toasts run. The first test fires the activity's download listener and expects a toast naming the
 * saved path. The second checks per-listener answers, error codes and a second fetch after a
 * broken transfer.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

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
        // setup takes the activity through create, start and resume, so the view hierarchy and its
        // download listener exist before the lookup below.
        ActivityController<GuideWebActivity> controller = Robolectric.buildActivity(GuideWebActivity.class, intent).setup();
        GuideWebActivity activity = controller.get();
        WebView web = (WebView) ((CustomWebView) activity.findViewById(R.id.guide_web_view)).getChildAt(0);

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("picture"));
        // Port 0 lets the system pick a free port; server.url then builds matching addresses.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // The arguments are URL, user agent, content disposition, MIME type and length. The
            // saved name matches the URL's last path segment.
            shadowOf(web).getDownloadListener().onDownloadStart(server.url("/share/poster.png").toString(), "", "", "image/png", 7);
            // The loop ends at the first toast, or after about 5 seconds without one.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Shut down in finally so that a failed wait still frees the server.
            server.shutdown();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "battleofballs/photo/poster.png");
        // The toast must carry the full saved path under external storage.
        assertEquals("已保存到 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("picture", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        controller.pause().stop().destroy();
        // Destroying the activity must clear the static Instance reference.
        assertNull(GuideWebActivity.Instance);
    }

    /**
     * Records outcomes in arrival order: the local path on success, or "error " plus the code on
     * failure.
     */
    private static DownloadManager.DownLoadListener into(final List<String> results) {
        return new DownloadManager.DownLoadListener() {
            @Override
            public void onDownLoadSucceed(String localPath) {
                results.add(localPath);
            }

            @Override
            public void onDownLoadError(int code, String msg) {
                results.add("error " + code);
            }
        };
    }

    /**
     * Returns once the list holds size entries or about 5 seconds pass. It never fails by itself
     * and leaves that to the assertions.
     */
    private static void await(List<String> results, int size) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachDownloadAnswersItsOwnListenerAndAnInterruptedOneIsFetchedAgain() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // Two downloads of one URL started back to back must each answer their own listener, both
        // with code 1, none shared or dropped.
        DownloadManager.getInstance().download("https://example.test/noname", into(first));
        DownloadManager.getInstance().download("https://example.test/noname", into(second));
        await(first, 1);
        await(second, 1);
        assertEquals(Arrays.asList("error 1"), first);
        assertEquals(Arrays.asList("error 1"), second);

        MockWebServer server = new MockWebServer();
        // The first response sends 4-byte chunks and drops the connection partway through the
        // body; the second response is whole.
        server.enqueue(new MockResponse().setChunkedBody("picture-picture", 4)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody("picture"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        List<String> results = new ArrayList<>();
        try {
            DownloadManager.getInstance().download(server.url("/share/cut.png").toString(), into(results));
            await(results, 1);
            // The same URL is requested again after the broken transfer and must be fetched from
            // the server a second time.
            DownloadManager.getInstance().download(server.url("/share/cut.png").toString(), into(results));
            await(results, 2);
        } finally {
            server.shutdown();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "battleofballs/photo/cut.png");
        // Expected outcome: code 3 for the cut transfer, then the saved path, with the file
        // holding only the complete second body.
        assertEquals(Arrays.asList("error 3", saved.getPath()), results);
        assertEquals("picture", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
