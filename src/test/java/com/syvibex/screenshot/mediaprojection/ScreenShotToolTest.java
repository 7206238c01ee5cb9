/*
 * Tests the MediaProjection capture path. setup starts a permission request, and a faked grant
 * carrying a projection binder starts ScreenShotService. Frames are then pushed through the tool's
 * ImageReader surface. The Rgb888Screen shadow makes every frame RGB_888 and throws from getPlanes
 * unless the reader was built for that format. As a result, the first capture fails and the tool
 * must switch to RGB_888 before the second succeeds. The second test checks that calling setup
 * twice still leaves a live request whose grant starts the service.
 */
package com.syvibex.screenshot.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShotToolTest.Rgb888Screen.class)
public class ScreenShotToolTest {

    @Test
    public void captureAfterGrantFallsBackToRgb888AndConvertsEveryPixel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenShotTool tool = ScreenShotTool.getInstance();
        tool.setup(activity, 0.25f);
        // Idling runs the work setup posted, so the capture request has been started before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        // The user grants the capture: the system answers with a projection token
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle grant = new Bundle();
        // The binder goes under the key the framework's MediaProjectionManager reads when it turns
        // a grant result into a projection.
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projectionToken());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtras(grant));
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), start.getComponent().getClassName());
        // The service is created and started by hand with start id 1, because Robolectric only
        // records startService.
        Robolectric.buildService(ScreenShotService.class, start).create().startCommand(0, 1);

        postFrame(tool);
        // The first frame hits the shadow's format mismatch, so captureBitmap gives null and the
        // tool records RGB_888 for the next attempt.
        assertNull(tool.captureBitmap());
        assertEquals(PixelFormat.RGB_888, tool.imageFormat);
        postFrame(tool);
        Bitmap shot = tool.captureBitmap();
        assertEquals(tool.imageReader.getWidth(), shot.getWidth());
        // Every pixel is converted, the last as the first (the byte order of getPixel depends on the graphics mode)
        assertNotEquals(0, shot.getPixel(0, 0));
        assertEquals(shot.getPixel(0, 0), shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1));
        tool.stop();
    }

    @Test
    public void secondSetupKeepsTheToolHostedWhenTheOldFragmentGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenShotTool tool = ScreenShotTool.getInstance();
        tool.setup(activity, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        tool.setup(activity, 0f);
        shadowOf(Looper.getMainLooper()).idle();

        // The first recorded request came from the first setup and is discarded; only the second
        // is answered.
        shadowOf(activity).getNextStartedActivityForResult();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The grant has no projection extra; the test only checks that the result still reaches a
        // host that starts the service.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals(ScreenShotService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        tool.stop();
    }

    /**
     * Locking and posting a canvas queues one frame on the reader's surface, and idling the looper
     * delivers the reader's frame callback.
     */
    private static void postFrame(ScreenShotTool tool) {
        Surface surface = tool.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a Binder whose local interface is a dynamic IMediaProjection proxy. asBinder returns
     * the binder, boolean methods true, int methods 0 and all others null, so calls on the
     * projection act as no-ops.
     */
    private static Binder projectionToken() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 0 : null;
                });
        // attachInterface makes queryLocalInterface return the proxy, so
        // IMediaProjection.Stub.asInterface uses it without a remote call.
        token.attachInterface(projection, IMediaProjection.class.getName());
        return token;
    }

    /** A screen whose frames come in RGB_888 whatever format the reader asks for. */
    @Implements(ImageReader.class)
    public static class Rgb888Screen extends ShadowImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            // Size and the reader's configured format are read when the frame is acquired and
            // captured by the anonymous Image.
            final int width = reader.getWidth();
            final int height = reader.getHeight();
            final int format = reader.getImageFormat();
            return new Image() {
                public int getFormat() {
                    return PixelFormat.RGB_888;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                public long getTimestamp() {
                    return 0;
                }

                public int getTransform() {
                    return 0;
                }

                public int getScalingMode() {
                    return 0;
                }

                public Plane[] getPlanes() {
                    // Only a reader created with RGB_888 gets planes; any other format throws,
                    // mimicking the framework's producer/reader mismatch.
                    if (format != PixelFormat.RGB_888) {
                        throw new UnsupportedOperationException("The producer output buffer format 0x3 doesn't match the ImageReader's configured buffer format 0x" + format);
                    }
                    // One packed plane at 3 bytes per pixel, every pixel the same bytes, so all
                    // converted pixels should be equal; for example, a 4x2 frame holds 24 bytes.
                    final ByteBuffer rgb = ByteBuffer.allocateDirect(width * height * 3);
                    while (rgb.hasRemaining()) {
                        rgb.put((byte) 0x12).put((byte) 0x34).put((byte) 0x56);
                    }
                    // The fill loop leaves the position at the end, so it is rewound for the
                    // reader to start at the first pixel.
                    rgb.rewind();
                    return new Plane[] {new Plane() {
                        public int getRowStride() {
                            // Row stride is exactly width × 3, so rows carry no padding for the
                            // conversion to skip.
                            return width * 3;
                        }

                        public int getPixelStride() {
                            return 3;
                        }

                        public ByteBuffer getBuffer() {
                            return rgb;
                        }
                    }};
                }

                public void close() {
                }
            };
        }
    }
}
