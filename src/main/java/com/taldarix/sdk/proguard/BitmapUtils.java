/*
 * Turns bitmaps, byte arrays or content URIs into PNG files in the app's external cache directory
 * and returns the file path, or an empty string on failure. The save methods first decode to a
 * Bitmap. saveBitmapToCache then builds the path, compressToPath maps it to a File, and
 * compressToFile recreates that file and its parent directories before writing. Blank paths, null
 * or zero-sized bitmaps and file-system failures all end as false from compressToFile, which the
 * save methods turn into an empty string.
 */
package com.taldarix.sdk.proguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 *     desc  : 图片相关工具类
 * </pre>
 */
public class BitmapUtils {

    public static File pathToFile(String path) {
        // Null, empty and whitespace-only paths give null, which recreateFile later rejects.
        if (isBlank(path)) {
            return null;
        }
        return new File(path);
    }

    public static Bitmap decodeStream(InputStream in) {
        if (in == null) return null;
        return BitmapFactory.decodeStream(in);
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        // An empty array is rejected before decoding; bytes that BitmapFactory cannot decode also
        // give null.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 是否是一个空的Bitmap
     * @param bitmap bitmap
     * @return 是否是一个空的Bitmap
     */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        // A zero width or height counts as empty, so such bitmaps are never written.
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * 压缩bitmap到文件
     * @param src src
     * @param file file
     * @param format format
     * @param recycle 压缩后是否回收
     * @return 是否压缩成功
     */
    public static boolean compressToFile(
            final Bitmap src, final File file,
            final Bitmap.CompressFormat format, final boolean recycle
    ) {
        // The file is deleted and recreated before writing, so an existing file at the path is
        // replaced.
        if (isEmptyBitmap(src) || !recreateFile(file)) return false;

        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG ignores the quality value; ret stays false if opening the stream or compressing
            // fails.
            ret = src.compress(format, 100, os);
            // Recycling happens only after compress returns, so the pixels are still valid while
            // writing; if opening the stream throws, the bitmap is left unrecycled.
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the buffered bytes and runs even when compression fails; a close
            // failure is only logged and leaves ret unchanged.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 压缩bitmap到 路径地址
     * @param src src
     * @param filePath filePath
     * @param format format
     * @return 是否压缩成功
     */
    public static boolean compressToPath(
            final Bitmap src, final String filePath,
            final Bitmap.CompressFormat format
    ) {
        return compressToFile(src, pathToFile(filePath), format, false);
    }

    /**
     * 重建一个新文件
     * @param file file
     * @return 重建一个新文件
     */
    public static boolean recreateFile(final File file) {
        if (file == null) return false;
        if (file.exists()) {
            // If an existing file cannot be deleted, the method gives up rather than writing into
            // it.
            if (!file.delete()) return false;
        }
        // getParentFile is null for a bare name such as "a.png", which makes this return false.
        if (!ensureDirectoryExists(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 无则创建目录（向上）
     * @param dir dir
     * @return 无则创建目录（向上）
     */
    public static boolean ensureDirectoryExists(final File dir) {
        // A path that exists as a regular file gives false; otherwise mkdirs creates every missing
        // ancestor.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * text是否为空白
     * @param text text
     * @return text是否为空白
     */
    public static boolean isBlank(final String text) {
        if (text == null) return true;
        int size = text.length();
        // An empty string skips the loop and counts as blank.
        for (int i = 0; i < size; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保存bitmap到缓存目录
     * @param context 上下文
     * @param filename 文件名
     * @param bm 图片
     * @return 缓存文件路径，失败时为空字符串
     */
    public static String saveBitmapToCache(Context context, String filename, Bitmap bm) {
        // filename is appended with no separator, so it needs a leading "/": "/a.png" gives
        // "<cache>/a.png".
        String filePath = context.getExternalCacheDir().getAbsolutePath() + filename;
        boolean compressed = compressToPath(bm, filePath, Bitmap.CompressFormat.PNG);
        if (!compressed) {
            // 图片缓存失败
            filePath = "";
        }
        return filePath;
    }

    /**
     * 保存bitmap到缓存目录
     * @param context 上下文
     * @param filename 文件名
     * @param uriPath 图片
     * @return 缓存文件路径，失败时为空字符串
     */
    public static String saveUriToCache(Context context, String filename, String uriPath) {
        // Any exception while opening or reading returns an empty string; try-with-resources
        // closes the descriptor either way.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(uriPath), "r")) {
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            return saveBitmapToCache(context, filename, BitmapUtils.decodeStream(new FileInputStream(fileDescriptor)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 保存字节数组图片到缓存目录
     * @param context 上下文
     * @param filename 文件名
     * @param bytes 图片
     * @return 缓存文件路径，失败时为空字符串
     */
    public static String saveBytesToCache(Context context, String filename, byte[] bytes) {
        return saveBitmapToCache(context, filename, decodeBytes(bytes));
    }
}
