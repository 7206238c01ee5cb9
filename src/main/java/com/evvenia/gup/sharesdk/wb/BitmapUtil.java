package com.evvenia.gup.sharesdk.wb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class BitmapUtil {


    /**
     * Returns null for an empty URL, on IOException, or when the image is MAX_IMAGE_SIZE (51200)
     * bytes or more, which is read no further. The stream is closed on every path.
     */
    public static Bitmap decodeUrl(final String url) {
        Bitmap bmp = null;
        if (TextUtils.isEmpty(url)) return null;
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            // available() counts only the bytes already received, so the image is read, no further
            // than the limit, before it is measured.
            final byte[] data = readUpTo(is, MAX_IMAGE_SIZE);
            if(data.length < MAX_IMAGE_SIZE) bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(is);
        }
        return bmp;
    }

    /**
     * Reads the stream to its end or until limit bytes are in, whichever comes first (a little
     * past limit at most), for the decodeUrl methods that cap an image's size.
     */
    public static byte[] readUpTo(final InputStream is, final int limit) throws IOException {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; data.size() < limit && (n = is.read(buffer)) != -1; ) data.write(buffer, 0, n);
        return data.toByteArray();
    }

    /**
     * 转换图片成二进制流
     *
     * @param needRecycle 是否需要释放，true释放源图
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int maxKb,
                                        final boolean needRecycle) {
        if (bmp == null) return null;

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        // Each pass re-encodes from the source bitmap. The step shrinks as the output nears the
        // limit: with maxKb 100, a size of 1200 KB drops quality by 30 and a size of 600 KB drops it
        // by 20. Quality stops at 0, whose output is kept even above the limit.
        while (true) {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到output中 (100表示不压缩，0表示压缩到最小)
            // Rounded up, so kb <= maxKb means at most maxKb * 1024 bytes.
            final int kb = (output.size() + 1023) / 1024;
            if (kb <= maxKb || quality == 0) {
                break;
            }
            if (kb > maxKb * 10) { //太大就多压缩
                quality -= 30;
            } else if (kb > maxKb * 5) {
                quality -= 20;
            } else {// 否则减少10
                quality -= 10;
            }
            quality = Math.max(quality, 0);
            output.reset();
        }
        // Recycling happens only after the final encode, so the returned bytes stay valid
        // afterwards.
        if (needRecycle) bmp.recycle();
        final byte[] result = output.toByteArray();
        IOUtil.closeQuietly(output);
        return result;
    }

    public static final int MAX_IMAGE_SIZE = 50 * 1024;

    public static double getScale(final float dstWidth, final float dstHeight,
                                  final float srcWidth, final float srcHeight) {

        double ratio;
        // For landscape sources, width is measured against the target height. Example: src
        // 1920x1080, dst 480x800 gives 2.4 and 2.25, and rint yields 2. Portrait ratios are not
        // rounded.
        if (srcWidth >= srcHeight) {
            float wr = srcWidth / dstHeight;
            float hr = srcHeight / dstWidth;
            ratio = Math.rint(wr >= hr ? wr : hr);
        } else {
            float wr = srcWidth / dstWidth;
            float hr = srcHeight / dstHeight;
            ratio = wr >= hr ? wr : hr;
        }

        // An unreadable file reports -1 sizes, which gives a negative ratio, so this falls back to
        // 1.
        return ratio <= 0.0 ? 1.0 : ratio;
    }

    private static int getInSampleSize(final String path, final float targetWidth, final float targetHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options); //读取图片长宽
        // The int cast truncates, so 2.7 becomes a sample size of 2.
        return (int) getScale(targetWidth, targetHeight, options.outWidth, options.outHeight);
    }

    public static Bitmap decodeFile(String path, final float targetWidth, final float targetHeight) {
        int sampleSize = getInSampleSize(path,targetWidth,targetHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel with no alpha, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 保存bitmap到本地
     *
     * @param path
     *            保存路径
     */
    public static File saveBitmapToExternal(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // path is treated as a directory, created if missing. The file inside gets a random UUID
        // name with no extension.
        File file = new File(path);
        if (!file.exists() && (!file.mkdirs())) {
            return null;
        }

        file = new File(file, UUID.randomUUID().toString());
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The bitmap is encoded fully in memory before the file is opened. Any write failure
        // returns null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            fos = new FileOutputStream(file);
            bos.writeTo(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

}
