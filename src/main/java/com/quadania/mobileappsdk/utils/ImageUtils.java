/*
 * Bitmap helpers over BitmapFactory and Bitmap.compress. getBitmap decodes in two passes, first
 * the bounds only and then with a power-of-two sample size from sampleSize. save prepares the file
 * through FileUtils.createOrExistsFile and closes the stream with CloseUtils.
 */
package com.quadania.mobileappsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes a file, sampled down so that it is not much larger than maxWidth x maxHeight.
     */
    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap getBitmap(File file, int maxWidth, int maxHeight) {
        return file == null ? null : getBitmap(file.getAbsolutePath(), maxWidth, maxHeight);
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight) {
        return src == null ? null : Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format) {
        return save(src, file, format, false);
    }

    /**
     * Writes the bitmap to the file; recycles it afterwards when asked.
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null || file == null || !FileUtils.createOrExistsFile(file.getAbsolutePath())) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 100; lossless formats such as PNG ignore this value.
            boolean ret = src.compress(format, 100, os);
            // Recycling happens only after compress returns without throwing; when recycle is true
            // the caller must not use src afterwards.
            if (recycle && !src.isRecycled()) {
                src.recycle();
            }
            return ret;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIO(os);
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        // A non-positive limit turns sampling off, and the full image is decoded.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while one more halving still stays at or above both limits; for 4000x3000 with
        // limits 1000x1000, 2000 and 1500 pass so the size becomes 2, then 3000/4 = 750 fails, so
        // the decode is 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= maxWidth
                && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
