/*
 * Singleton that runs screen capture through MediaProjection. setup stores the host activity and
 * display and adds a ScreenShotFragment to request consent. A granted consent reaches
 * onPermissionGrantedFromFragment, which starts ScreenShotService; the service returns a
 * projection through onMediaProjectionCreatedFromService, and an ImageReader is then built to feed
 * a VirtualDisplay. captureBitmap reads the newest frame only when the paused and imageAvailable
 * flags allow it; the lifecycle callbacks, the reader listener and stop set those flags. The
 * pipeline is rebuilt when the rotation, size factor or pixel format changes, and stop releases
 * all of it and ends the service.
 */
package com.syvibex.screenshot.mediaprojection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenShotTool {
    /**
     * Null before setup and after stop; capture returns early and nothing is saved while it is
     * null.
     */
    private Activity hostActivity;
    Display display;
    /**
     * Rotation at the last rebuild; the orientation listener compares against it to decide whether
     * to rebuild.
     */
    int rotation;

    MediaProjection mediaProjection;

    ImageReader imageReader;

    VirtualDisplay virtualDisplay;

    private ScreenShotFragment fragment;

    OrientationChangeCallback orientationListener;

    public final String tag = "UWA_AAR_ScreenShot";

    boolean paused;
    /**
     * Set by the reader listener when a frame arrives, and cleared on each rebuild, failed read
     * and stop.
     */
    boolean imageAvailable;
    /**
     * Stops stop() from removing a fragment that is already being destroyed.
     */
    boolean fragmentDestroyed;
    /**
     * A value of 0 or less keeps the full screen resolution.
     */
    float sizeFactor;
    /**
     * Starts as RGBA_8888 and is switched to RGB_888 permanently if frames cannot be read in that
     * format.
     */
    int imageFormat = PixelFormat.RGBA_8888;

    public ScreenShotTool() {
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createImageReaderAndVirtualDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'createImageReaderAndVirtualDisplay' is Suppressed: API<21");
            return;
        }
        if (mediaProjection == null)
            return;
        imageAvailable = false;
        if (virtualDisplay != null)
            virtualDisplay.release();
        if (imageReader != null)
            imageReader.close();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the capture covers the whole physical screen at
        // the current rotation.
        display.getRealMetrics(metrics);
        rotation = display.getRotation();
        int density = metrics.densityDpi;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // A factor up to 1 scales the screen; a larger one is the shorter side's length in pixels (at least 90)
        if (sizeFactor > 0f) {
            if (sizeFactor <= 1f) {
                // The compound assignment truncates, e.g. 1080x2400 at 0.5 becomes 540x1200.
                width *= sizeFactor;
                height *= sizeFactor;
            } else {
                // The raised value is stored in the field, so later rebuilds use 90 as well.
                if (sizeFactor < 90f)
                    sizeFactor = 90f;
                int factor = (int) sizeFactor;
                if (width < height) {
                    // Multiplying before dividing keeps integer precision: 1080x2400 with factor
                    // 720 gives 720x1600.
                    height = height * factor / width;
                    width = factor;
                } else {
                    width = width * factor / height;
                    height = factor;
                }
            }
        }

        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Set Width:" + width + " Height:" + height + " DPI:" + density);

        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init ImageReader");
        // Two buffers let acquireLatestImage drop an older frame while it keeps the newest one.
        imageReader = ImageReader.newInstance(width, height, imageFormat, 2);
        // The listener runs on the main looper, so imageAvailable is written from the main thread.
        Handler handler = new Handler(hostActivity.getApplicationContext().getMainLooper());
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailableListener");
                imageAvailable = true;
            }
        }, handler);

        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init VirtualDisplay");

        // The projection renders the screen into the reader's surface, so each new frame arrives
        // there as an Image.
        virtualDisplay = mediaProjection.createVirtualDisplay("UWA_ScreenShot",
                width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, null);
    }

    public static ScreenShotTool getInstance() {
        // The enum constant holds the single instance and creates it when the enum is first used.
        return ScreenShotToolEnum.INSTANCE.getTool();
    }

    public void capture() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool capture");
        if (hostActivity == null)
            return;
        String path = hostActivity.getExternalFilesDir(null).getAbsolutePath();
        // The name is the current time in milliseconds, so captures made in separate milliseconds
        // never overwrite each other.
        String filename = System.currentTimeMillis() + ".jpg";
        captureAndSave(path + "/" + filename);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void captureAndSave(String filePath) {
        Bitmap bitmap = captureBitmap();
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                Utils.doLog(tag, Log.DEBUG, "FileSize:" + bitmap.getByteCount() + " Save to " + filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when paused, when no frame has arrived since the last rebuild or failure, or
     * when reading fails.
     */
    public Bitmap captureBitmap() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'captureBitmap' is Suppressed: API<21");
            return null;
        }
        if (paused) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current activity is paused, ignore request!");
            return null;
        }
        if (!imageAvailable) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current image is unavailable!");
            return null;
        }
        Bitmap bitmap = null;
        try {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailable");
            Image image = imageReader.acquireLatestImage();
            int width = image.getWidth();
            int height = image.getHeight();
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Bitmap Width:" + width + " Height:" + height);
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool PixelStride:" + pixelStride + " RowStride:" + rowStride);
            // Rows can be wider than the image, e.g. width 1080, pixelStride 4, rowStride 4352
            // gives padding 32 and bitmapWidth 1088, so the buffer copy lines up row by row.
            int rowPadding = rowStride - pixelStride * width;
            int bitmapWidth = width + rowPadding / pixelStride;
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool RowPadding:" + rowPadding + " BitmapWidth:" + bitmapWidth);
            bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
            // RGB_888 data gets an opaque alpha byte added to fit the ARGB_8888 bitmap
            if (imageFormat == PixelFormat.RGB_888) {
                byte[] pixels = new byte[bitmapWidth * height * 4 * 8];
                for (int i = 0; i < buffer.capacity() / 3 * 4; i = i + 4) {
                    pixels[i] = buffer.get();
                    pixels[i + 1] = buffer.get();
                    pixels[i + 2] = buffer.get();
                    pixels[i + 3] = (byte) 0xFF;
                }
                buffer = ByteBuffer.wrap(pixels);
            }
            bitmap.copyPixelsFromBuffer(buffer);
            // Closing the image frees its slot, so the two-image reader can keep delivering
            // frames.
            image.close();
            // Crops off the padding columns, so the result is exactly width by height.
            return Bitmap.createBitmap(bitmap, 0, 0, width, height);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            // The format changes and the pipeline is rebuilt, but this call still returns null; a
            // later call reads from the new reader.
            if (e.toString().contains("0x3")) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Change Format to RGB888");
                imageFormat = PixelFormat.RGB_888;
                createImageReaderAndVirtualDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure makes the next call wait for a fresh frame.
        imageAvailable = false;
        return null;
    }

    public void changeSizeFactor(float factor) {
        // Before a projection exists, the rebuild below returns early and only the stored value
        // changes.
        sizeFactor = factor;
        createImageReaderAndVirtualDisplay();
    }

    public void onFragmentDestroy(ScreenShotFragment destroyed) {
        // A fragment that a second setup replaced is gone late; it must not stop the new one.
        if (destroyed != fragment)
            return;
        fragmentDestroyed = true;
        stop();
    }

    public void onMediaProjectionCreatedFromService(MediaProjection projection) {
        if (projection == null)
            return;
        // Replaces any earlier projection and then builds the pipeline on it.
        mediaProjection = projection;
        // From API 34 a projection refuses to capture until a callback is registered
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);

        createImageReaderAndVirtualDisplay();
    }

    public void onPause() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onPause");
        paused = true;
    }

    public void onPermissionGrantedFromFragment(Intent data) {
        // Needs setup to have run first; the service reads the consent back from the "data" extra.
        Intent intent = new Intent(hostActivity.getApplicationContext(), ScreenShotService.class);
        intent.putExtra("data", data);
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool startService");
        hostActivity.startService(intent);
    }

    public void onResume() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onResume");
        paused = false;
    }

    /**
     * Each call replaces the fragment, which triggers a new consent request, and resets the
     * capture state.
     */
    public void setup(Activity activity, float sizeFactor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'setup' is Suppressed: API<21");
            return;
        }
        if (activity == null) {
            Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Null Host Activity");
            return;
        }
        imageAvailable = false;
        this.sizeFactor = sizeFactor;
        hostActivity = activity;
        // Every later rebuild and orientation check uses this display.
        display = hostActivity.getWindowManager().getDefaultDisplay();
        rotation = display.getRotation();
        FragmentTransaction transaction;
        if (fragment != null) {
            transaction = hostActivity.getFragmentManager().beginTransaction();
            transaction.remove(fragment).commit();
        }
        fragment = new ScreenShotFragment();
        // Reset so a destroy of the new fragment stops the tool again.
        fragmentDestroyed = false;
        transaction = hostActivity.getFragmentManager().beginTransaction();
        transaction.add(fragment, "ScreenShotFragment");
        transaction.commit();
        // The listener fires on sensor changes, but it only rebuilds when the display's rotation
        // has actually changed.
        orientationListener = new OrientationChangeCallback(hostActivity);
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    /**
     * Leaves the tool needing setup again; fields that are already null are skipped, so a second
     * call is harmless.
     */
    public void stop() {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool stop");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.doLog(tag, Log.DEBUG, "This Method 'stop' is Suppressed: API<21");
            return;
        }
        // The paused flag makes captureBitmap return null until onResume runs.
        paused = true;
        imageAvailable = false;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (hostActivity != null) {
            // Skipped when stop came from this fragment's own onDestroy, since it is already
            // leaving.
            if (!fragmentDestroyed && fragment != null) {
                hostActivity.getFragmentManager().beginTransaction().remove(fragment).commit();
                fragmentDestroyed = false;
            }
            fragment = null;
            hostActivity.stopService(new Intent(hostActivity.getApplicationContext(), ScreenShotService.class));
            hostActivity = null;
        }
    }

    /**
     * The enum holds the tool so only one instance exists.
     */
    private enum ScreenShotToolEnum {
        INSTANCE;

        private final ScreenShotTool tool;

        ScreenShotToolEnum() {
            tool = new ScreenShotTool();
        }

        private ScreenShotTool getTool() {
            return tool;
        }
    }

    /**
     * Reads display and rotation from the enclosing tool.
     */
    private class OrientationChangeCallback extends OrientationEventListener {
        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Once a rebuild records the new rotation, later callbacks at that rotation do
            // nothing; before a projection exists, the rebuild returns early and the check
            // repeats.
            if (display.getRotation() != rotation) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onOrientationChanged from " + rotation + " to " + display.getRotation());
                createImageReaderAndVirtualDisplay();
            }
        }
    }
}
