/*
 * Feeds BarcodeActivity preview frames built by hand. A plain white frame must leave the activity
 * running. A QR code drawn into the luminance plane must finish it with result code 100 and an
 * intent carrying the decoded text and the frame's width and height. The camera opens when
 * surfaceCreated is called, as the system does when the surface appears.
 */
package com.quadania.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadania.bob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    @Test
    public void aPreviewFrameWithACodeAnswersTheTextAndTheFrameSize() throws Exception {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        // as the system does when the preview surface shows: the camera opens
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.barcode_preview)).getHolder());
        // The size is read back from the camera, so the frame built here matches what the activity
        // expects to receive.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();   // the size every camera here gives
        int width = size.width;
        int height = size.height;
        // an NV21 preview frame: a white picture, the luminance plane first
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // A white frame holds no code, so the activity keeps scanning.
        activity.onPreviewFrame(frame, null);
        assertFalse(activity.isFinishing());

        // Encodes the text into a 200x200 matrix of set and unset pixels.
        BitMatrix code = new QRCodeWriter().encode("team:4711", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Draws set pixels as black luminance with the top-left corner at column 60
                    // and row 20, which needs a preview at least 260 wide and 220 tall; the chroma
                    // bytes stay 0xff.
                    frame[(y + 20) * width + x + 60] = 0;
                }
            }
        }
        activity.onPreviewFrame(frame, null);
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("team:4711", data.getStringExtra("result"));
        // The reply must carry the frame's own width and height.
        assertEquals(width, data.getIntExtra("width", 0));
        assertEquals(height, data.getIntExtra("height", 0));
    }
}
