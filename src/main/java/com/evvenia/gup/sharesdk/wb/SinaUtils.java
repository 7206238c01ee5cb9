/*
 * Turns a share's image source (network URL, file, resource id or caller bitmap) into compressed
 * thumbnail bytes for Weibo messages. The source is decoded, scaled to fit the requested size, and
 * compressed through BitmapUtil, and any failure yields an empty array rather than null.
 */
package com.evvenia.gup.sharesdk.wb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.InnerShareParams.MediaType;

import java.io.File;

public class SinaUtils {
    private static final String TAG = "GiantSDKWB";
    private static final String CLASSTAG = MPlatformWB.class.getSimpleName();

    /**
     * This 150-pixel size is also used for every file decode, whatever width and height the caller
     * passes.
     */
    private static final int THUMB_RESOLUTION_SIZE = 150;
    /**
     * 30 * 1024 = 30720 bytes, the size limit, passed to bmpToByteArray in kilobytes.
     */
    public static final int THUMB_MAX_SIZE = 30 * 1024;

    /**
     * Uses the defaults of 30720 bytes and a 150 by 150 box, and scales with aspect ratio kept.
     */
    public static byte[] buildThumbData(GAShareParams shareParams) {
       return buildThumbData(shareParams,THUMB_MAX_SIZE,THUMB_RESOLUTION_SIZE,THUMB_RESOLUTION_SIZE,false);
    }

    /**
     * 生成预览缩略图
     * @return 缩略图数据，失败时返回空数组
     */
    public static byte[] buildThumbData(GAShareParams shareParams, int qualitySize, int width, int height, boolean keepOriginalSize) {
        if (shareParams == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: null image");
            return new byte[0];
        }
        Bitmap thumbmap = null;
        // Bitmaps decoded here are recycled after scaling, but the caller's own bitmap is not.
        boolean shouldRecycle = true;

        if (shareParams.getObjMediaType() == MediaType.TYPE_NET_IMGURL) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from net: start");
            thumbmap = BitmapUtil.decodeUrl(shareParams.getNetImgUrl());
        } else if (shareParams.getObjMediaType() == MediaType.TYPE_FILE) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from local: start");
                thumbmap = BitmapUtil.decodeFile(shareParams.getFile().getPath(), THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE);
        } else if (shareParams.getObjMediaType() == MediaType.TYPE_RES_ID) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from res: start");
            thumbmap = BitmapFactory.decodeResource(MShareSDK.getInstance().getContext().getResources(), shareParams.getResId());
        } else if (shareParams.getObjMediaType() == MediaType.TYPE_BITMAP) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from bitmap: start");
            thumbmap = shareParams.getBitmap();
            // 调用方传入的 Bitmap 不由此处回收
            shouldRecycle = false;
        }

        if (thumbmap == null || thumbmap.isRecycled()) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: failed");
            return new byte[0];
        }
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: success");

        if (!keepOriginalSize) {
            int thumbWidth = thumbmap.getWidth();
            int thumbHeight = thumbmap.getHeight();
            double scale = BitmapUtil.getScale(width, height, thumbWidth, thumbHeight);
            width = (int) (thumbWidth / scale);
            height = (int) (thumbHeight / scale);
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbmap, width, height, true);


        // Bitmap.createScaledBitmap can return the same instance when the size does not change, so
        // the source is recycled only when a new bitmap was made.
        if (shouldRecycle && thumbBmp != thumbmap) {
            thumbmap.recycle();
        }

        // qualitySize is converted to kilobytes here, so the default 30720 becomes 30.
        byte[] bytes = BitmapUtil.bmpToByteArray(thumbBmp, qualitySize / 1024, true);

        return bytes == null ? new byte[0] : bytes;
    }

    /**
     * Returns 0 for a null or empty path or a missing file; a length above Integer.MAX_VALUE does
     * not fit the int cast.
     */
    private static int getFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        File file = new File(path);
        return file.exists() ? (int) file.length() : 0;
    }
}
