/*
 * Checks PixelCopier against the SurfaceView that UnityPlayer holds as its first child. The
 * LiveSurfaceView shadow supplies a real Surface, which Robolectric's holder lacks. One test
 * expects captureBitmap at scale 0.5 to halve both sides of the view. The other saves into a
 * folder that does not exist and requires the copier thread, found by name, to end without an
 * uncaught exception.
 */
package com.syvibex.screenshot.pixelcopy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PixelCopierTest.LiveSurfaceView.class)
public class PixelCopierTest {

    @Test
    public void captureBitmapCopiesTheUnityViewAtTheGivenScale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer player = new UnityPlayer(activity);
        activity.setContentView(player);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView view = (SurfaceView) player.getChildAt(0);

        // At scale 0.5 an 800x480 view should give a 400x240 bitmap; the assertions use integer
        // halves of the view size.
        Bitmap shot = PixelCopier.captureBitmap(view, 0.5f);

        assertEquals(view.getWidth() / 2, shot.getWidth());
        assertEquals(view.getHeight() / 2, shot.getHeight());
    }

    @Test
    public void saveToAMissingFolderDoesNotKillTheCopyThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer player = new UnityPlayer(activity);
        activity.setContentView(player);
        shadowOf(Looper.getMainLooper()).idle();
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler records anything the copier thread throws, since an exception there
        // would not fail the test by itself. The previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            PixelCopier.captureAndSave((SurfaceView) player.getChildAt(0), 0.5f,
                    new File(activity.getFilesDir(), "missing/shot.jpg").getPath());
            // The copier thread is found by name among live threads and joined for up to 5 s; if
            // it has already ended, nothing is joined.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("ACME_T_PixelCopier")) {
                    thread.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<>(), uncaught);
    }

    /** A SurfaceView whose window has made its surface (Robolectric's own holder has none). */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow, so every getHolder call on the view returns the same Surface.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
