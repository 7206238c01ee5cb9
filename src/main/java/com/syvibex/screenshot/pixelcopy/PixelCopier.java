/*
 * Copies the current contents of a SurfaceView into a new ARGB_8888 bitmap through PixelCopy, in
 * three ways: saving it as a JPEG file, returning it to a caller that blocks, or handing it to a
 * native method. Each entry point checks the API level and the surface first. It then sizes the
 * bitmap by scale and starts its own HandlerThread to receive the copy callback, and that callback
 * stops the thread with quitSafely. The file and native paths return at once and recycle the
 * bitmap inside the callback; the returning path joins the thread instead and leaves the bitmap to
 * its caller.
 */
package com.syvibex.screenshot.pixelcopy;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

public class PixelCopier {

    public static final boolean enableLog = true;
    /**
     * All log calls in this class go through this method, so its body alone decides whether any of
     * the messages below is written.
     */
    public static void doLog(String TAG, int priority, String message) {
        // Logging is a no-op.
    }

    /**
     * Copies asynchronously and writes the result to imgPath. The call returns before the copy
     * finishes, so the file exists only after the callback has run, and nothing tells the caller
     * about completion or failure.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void captureAndSave(SurfaceView surfaceView, float scale, String imgPath) {
        // PixelCopy.request for a SurfaceView needs API 24, so older devices return here with no
        // copy and no file.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return;
        }

        // Copying needs a live surface, so a null view or a surface that is not currently valid
        // ends the call here.
        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Invalid SurfaceView");
            return;
        }

        // Destination size is the view size times scale, truncated by the int cast: a 1080x1920
        // view at scale 0.5 gives 540x960, and at 0.3 it gives 324x576. PixelCopy scales the
        // surface into whatever size this bitmap has. A product that truncates to 0 makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap((int) (surfaceView.getWidth()*scale), (int) (surfaceView.getHeight()*scale), Bitmap.Config.ARGB_8888);
        // The thread must be started before getLooper below, which returns null for a thread that
        // is not alive.
        final HandlerThread thread = new HandlerThread("ACME_T_PixelCopier");
        thread.start();

        // The listener runs on the handler bound to the new thread's looper, so the JPEG write
        // happens off the calling thread.
        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog("ACME_AAR_PixelCopier", Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());

                    // try-with-resources closes the stream even if compress throws; an
                    // IOException, such as an unwritable path, is printed, and the bitmap is still
                    // recycled below.
                    try (FileOutputStream out = new FileOutputStream(imgPath)) {
                        // Quality 80 on the 0 to 100 scale; opening the stream by path replaces
                        // any file already at imgPath.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        doLog("ACME_AAR_PixelCopier", Log.DEBUG, "Image Saved to: " + imgPath);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    doLog("ACME_AAR_PixelCopier", Log.ERROR, "PixelCopy Error" + copyResult);
                }

                // Runs on both success and failure, after the write has finished; quitSafely then
                // lets the thread end once this callback returns.
                bitmap.recycle();
                thread.quitSafely();
            }
        }, new Handler(thread.getLooper()));
    }

    /**
     * Blocks until the copy callback has run, then returns the bitmap, or null for the two early
     * exits. The bitmap is returned whether or not the copy succeeded and is not recycled here, so
     * the caller owns it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Bitmap captureBitmap(SurfaceView surfaceView, float scale) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return null;
        }

        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Invalid SurfaceView");
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap((int) (surfaceView.getWidth()*scale), (int) (surfaceView.getHeight()*scale), Bitmap.Config.ARGB_8888);
        // Start time for the elapsed-time message logged after the join.
        long ms = System.currentTimeMillis();
        final HandlerThread thread = new HandlerThread("ACME_T_PixelCopier");
        thread.start();

        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog("ACME_AAR_PixelCopier", Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());
                } else {
                    doLog("ACME_AAR_PixelCopier", Log.ERROR, "PixelCopy Error" + copyResult);
                }
                // Quitting the looper ends the thread, and that is what lets thread.join below
                // return.
                thread.quitSafely();
            }
        }, new Handler(thread.getLooper()));

        try {
            // The join waits until the handler thread ends, which happens only after the
            // callback's quitSafely, so the copy has finished or failed by the time the bitmap is
            // returned. If the wait is interrupted, the exception is printed and the bitmap is
            // returned without waiting further.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        doLog("ACME_AAR_PixelCopier", Log.DEBUG, "Time elapsed ms:" + (System.currentTimeMillis() - ms));
        return bitmap;
    }

    /** Uses JNI to send the Bitmap to native code.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void captureBitmapAsync(SurfaceView surfaceView, float scale) {
        // Uses the same copy as captureAndSave, but a successful bitmap goes to NativeCallBack on
        // the handler thread and a failure is only logged. The bitmap is recycled right after that
        // call returns, so the native side must finish with its pixels before returning.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Unsupported Usage: VERSION_CODES must be >= 24");
            return;
        }

        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid()) {
            doLog("ACME_AAR_PixelCopier", Log.WARN, "Invalid SurfaceView");
            return;
        }

        final Bitmap bitmap = Bitmap.createBitmap((int) (surfaceView.getWidth()*scale), (int) (surfaceView.getHeight()*scale), Bitmap.Config.ARGB_8888);
        final HandlerThread thread = new HandlerThread("ACME_PixelCopier");
        thread.start();

        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {
                    doLog("ACME_AAR_PixelCopier", Log.DEBUG, "PixelCopy.SUCCESS:" + bitmap.toString() + " size:" + bitmap.getByteCount());
                    // The bitmap is still valid during this call; the recycle below runs only
                    // after it returns.
                    NativeCallBack(bitmap);
                } else {
                    doLog("ACME_AAR_PixelCopier", Log.ERROR, "PixelCopy Error" + copyResult);
                }
                bitmap.recycle();
                thread.quitSafely();
            }
        }, new Handler(thread.getLooper()));
    }

    /**
     * Declared native, so the library that provides it must be loaded before a successful copy
     * reaches it; otherwise the call throws UnsatisfiedLinkError.
     */
    public static native void  NativeCallBack(Bitmap bitmap);
}
