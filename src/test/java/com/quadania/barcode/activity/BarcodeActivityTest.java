package com.quadania.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    @Test
    public void aFrameWithACodeAnswersTheTextAndTheFrameSize() throws Exception {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        int width = 320;
        int height = 240;
        // an NV21 preview frame: a white picture, the luminance plane first
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        assertFalse(activity.decodeFrame(frame, width, height));
        assertFalse(activity.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("team:4711", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    frame[(y + 20) * width + x + 60] = 0;
                }
            }
        }
        assertTrue(activity.decodeFrame(frame, width, height));
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("team:4711", data.getStringExtra("result"));
        assertEquals(320, data.getIntExtra("width", 0));
        assertEquals(240, data.getIntExtra("height", 0));
    }
}
