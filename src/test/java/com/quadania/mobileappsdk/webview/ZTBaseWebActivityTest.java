/*
 * Opens the SDK's web page screen the way a game would, through openBaseWeb on an initialised SDK,
 * then drives its WebView callbacks directly through Robolectric shadows. One test walks through
 * load, error panel, retry, recovery, an external link, an unhandled download and closing. The
 * other feeds the file chooser through the gallery, the camera with a permission grant, and two
 * cancellations, checking what reaches the page's callback each time. The @Before step rebuilds
 * the screen from the intent the host fired, so each test starts fresh.
 */
package com.quadania.mobileappsdk.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTBaseWebActivityTest {

    private static final String URL = "https://www.portal.example/service.html?channel_id=0";
    private ZTBaseWebActivity web;
    /**
     * Every value the page's file chooser callback receives, in order; index n holds the answer to
     * the n-th chooser opened in a test.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void openThroughTheSdk() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(game);
        IZTLibBase.getInstance().initQuadaNia("1001", "bob", true, (id, code, json) -> { });
        // openBaseWeb only starts an activity, and Robolectric merely records that. The screen is
        // then created here from the recorded intent.
        IZTLibBase.getInstance().openBaseWeb(URL);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ZTBaseWebActivity.class.getName(), started.getComponent().getClassName());
        web = Robolectric.buildActivity(ZTBaseWebActivity.class, started).setup().get();
    }

    /**
     * Resolves a control by resource name through ResourceUtil.getId, the lookup every view access
     * in these tests goes through.
     */
    private View view(String id) {
        return web.findViewById(ResourceUtil.getId(web, id));
    }

    @Test
    public void pageLoadsShowsFailureRetriesAndCloses() {
        // The screen must load the URL unchanged, take the game id given to initQuadaNia, lock to
        // sensor landscape and refuse mixed content.
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("1001", web.gameId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, web.getRequestedOrientation());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());

        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // An error followed by onPageFinished is expected to swap the WebView for the retry panel.
        // The panel is reached as the grandparent of its retry text.
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        client.onPageFinished(web.webView, URL);
        View retry = (View) view("evvenia_base_webview_retry_tv").getParent().getParent();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.webView.getVisibility());

        // Refresh hides the panel at once, but the WebView only becomes visible again on the next
        // onPageFinished.
        view("evvenia_base_id_image_web_refresh").performClick();
        assertEquals(View.GONE, retry.getVisibility());
        client.onPageFinished(web.webView, URL);
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        // a failed page, then a page that loads (back, forward or a link): the page shows again
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        client.onPageFinished(web.webView, URL);
        client.onPageStarted(web.webView, URL, null);
        client.onPageFinished(web.webView, URL);
        assertEquals(View.VISIBLE, web.webView.getVisibility());

        // other schemes go to the system, http stays in the page
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "tel:10086"));
        // Returning true means the WebView does not load tel: itself; the screen fires an
        // ACTION_VIEW intent for it instead.
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // a download that no installed app opens is dropped
        shadowOf(web.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that nothing resolves throws. This call
        // therefore only passes if the screen drops the download when no app handles it.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://files.example/a.zip", "", "", "application/zip", 1);

        // Clears earlier kills first, so the wasKilled check below reflects only the back button.
        ShadowProcess.clearKilledProcesses();
        view("evvenia_base_id_image_web_back").performClick();
        assertTrue(web.isFinishing());
        // Back both finishes the screen and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Opens the page's file chooser with chosen::add as the callback and no FileChooserParams, and
     * returns the dialog the screen shows.
     */
    private Dialog chooseFile() {
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        chrome.onShowFileChooser(web.webView, chosen::add, null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Menu entries are read by position inside the dialog content's first child. As these tests
     * use them, 0 is the camera and 1 the gallery.
     */
    private static View item(Dialog menu, int index) {
        ViewGroup content = menu.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void fileChooserTakesGalleryOrCameraPictures() {
        item(chooseFile(), 1).performClick();
        Intent gallery = shadowOf(web).getNextStartedActivityForResult().intent;
        // The gallery goes through a system chooser; an OK result carrying one URI must reach the
        // page as a one-element array.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(web).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        item(chooseFile(), 0).performClick();
        // The camera entry asks for CAMERA first. The grant is then set on the application, and
        // the result is fed back with request code 104.
        assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the app's own FileProvider authority, while
        // the page below receives a file URI to the temp picture.
        assertEquals("content", output.getScheme());
        assertEquals(web.getPackageName() + ".giantfileProvider", output.getAuthority());
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file", chosen.get(1)[0].getScheme());
        assertTrue(chosen.get(1)[0].getPath().contains("giantcameratemp"));

        // Cancelling the dialog must still answer the callback, with an empty array, once the
        // looper runs the cancel handling.
        chooseFile().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chosen.get(2).length);

        item(chooseFile(), 0).performClick();   // the camera, closed without a picture
        // A cancelled camera result likewise gives an empty array rather than null.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen.get(3).length);
    }
}
