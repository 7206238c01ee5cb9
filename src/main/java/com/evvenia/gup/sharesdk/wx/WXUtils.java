/*
 * Helpers that prepare and validate share messages before they go to the OpenSDK. buildThumbData
 * loads the image named by the share params from a URL, a file, a resource or a ready bitmap,
 * scales it to fit a bounding box or to exact dimensions, and compresses it to a byte cap,
 * returning an empty array instead of null when anything fails. checkImageArgs and checkMsgArgs
 * test sizes and lengths and return false at the first failed rule; some failures are reported to
 * the caller through MPlatform.marsShareSendMessage with code -4, others only go to the log.
 */
package com.evvenia.gup.sharesdk.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.wb.BitmapUtil;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.InnerShareParams.MediaType;

import java.io.File;

public class WXUtils {

    private static final String TAG = "GiantSDKWX";

    /**
     * Prefix on each log line so this class's entries can be told apart under the shared TAG.
     */
    private static final String CLASSTAG = "WXUtils";
    // 缩略图需要的最大大小
    public static final int THUMB_MAX_SIZE = 30 * 1024;

    // 缩略图的分辨率
    private static final int THUMB_RESOLUTION_SIZE = 150;

    /**
     * 生成图片的缩略图
     */
    public static byte[] buildThumbData(GAShareParams shareParams) {
        // Default thumbnail: at most 30 KB, fitted inside 150x150 with the aspect ratio kept.
        return buildThumbData(shareParams, THUMB_MAX_SIZE, THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE, false);
    }

    /**
     * 生成图片的缩略图
     *
     * @param shareParams 参数
     * @param maxbytes  最大大小
     * @param maxWidth  最大width分辨率
     * @param maxHeight 最大height分辨率
     * @return byte[]
     */
    public static byte[] buildThumbData(GAShareParams shareParams, int maxbytes, int maxWidth, int maxHeight, boolean forceFixedThumbSize) {
        // Starts empty so every failure path returns zero bytes rather than null; callers can test
        // the length.
        byte[] imgArray = new byte[0];

        if (shareParams == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: null image");
        } else {

            Bitmap bitmap = null;
            int imageType = shareParams.getObjMediaType();// 指定为哪种类型的图片，本地的、res里的、还是网络的
            boolean needrecycle = true;// 是否在缩略图生成后，回收掉临时加载的bitmap

            if (imageType == MediaType.TYPE_NET_IMGURL) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from net: start");
                bitmap = BitmapUtil.decodeUrl(shareParams.getNetImgUrl());
            } else if (imageType == MediaType.TYPE_FILE) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from local: start");
                // File images are decoded against the fixed 150 resolution whatever maxWidth and
                // maxHeight were passed in.
                bitmap = BitmapUtil.decodeFile(shareParams.getFile().getPath(), THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE);

            } else if (imageType == MediaType.TYPE_RES_ID) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from res: start");
                // Resource images are loaded with the context held by MShareSDK.
                bitmap = BitmapFactory.decodeResource(MShareSDK.getInstance().getContext().getResources(), shareParams.getResId());
            } else if (imageType == MediaType.TYPE_BITMAP) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: from bitmap: start");
                // A bitmap supplied by the caller is never recycled here, since the caller still
                // holds it.
                needrecycle = false;
                bitmap = shareParams.getBitmap();
            } else {
                // An unknown media type leaves bitmap null, which gives an empty thumbnail.
                needrecycle = false;
            }

            // A recycled bitmap cannot be scaled, so it is treated like a failed load and yields
            // an empty array.
            if (bitmap == null || bitmap.isRecycled()) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: failed");
            } else {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":buildThumbData -- build thumb: success");

                // With forceFixedThumbSize true the image is stretched to exactly maxWidth by
                // maxHeight; otherwise both sides are divided by the same scale to keep the aspect
                // ratio.
                if (!forceFixedThumbSize) {
                    int bmpWidth = bitmap.getWidth();
                    int bmpHeight = bitmap.getHeight();
                    // For example, if getScale returns 4 for a 600x400 image, the thumbnail
                    // becomes 150x100.
                    double scale = BitmapUtil.getScale(maxWidth, maxHeight, bmpWidth, bmpHeight);
                    maxWidth = (int) (bmpWidth / scale);
                    maxHeight = (int) (bmpHeight / scale);
                }
                // createScaledBitmap can return the source object itself when the size already
                // matches, which is why the recycle below checks identity.
                Bitmap result = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);

                // Frees only a temporary bitmap loaded above, never the scaled result.
                if (needrecycle && result != bitmap) {
                    bitmap.recycle();
                }

                // bmpToByteArray takes the cap in KB, so the default 30 * 1024 bytes becomes 30;
                // integer division drops any remainder below 1 KB. A null result becomes an empty
                // array.
                byte[] data = BitmapUtil.bmpToByteArray(result, maxbytes / 1024, true);
                if (data == null) {
                    data = new byte[0];
                }
                imgArray = data;
            }

        }
        return imgArray;

    }

    /**
     * Needs either non-empty imageData or a non-empty imagePath. Data over 10 MB (10485760 bytes),
     * a path longer than 10240 characters, or a file over 10 MB on disk fails; every failure
     * reports code -4 with MPlatform.actionType.
     */
    public static boolean checkImageArgs(WXImageObject img) {
        byte[] imageData = img.imageData;
        if (imageData == null || imageData.length == 0) {
            String imagePath = img.imagePath;
            if (imagePath == null || imagePath.length() == 0) {
                MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "image不能为空");
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkImageArgs -- checkArgs fail, all arguments are null");
                return false;
            }
        }

        if (img.imageData != null && img.imageData.length > 10 * 1024 * 1024) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkImageArgs -- checkArgs fail, content is too large");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "图片超过最大限制");
            return false;
        }

        if (img.imagePath != null && img.imagePath.length() > 10 * 1024) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkImageArgs -- checkArgs fail, path is invalid");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "图片解析不成功，请检查图片路径");
            return false;
        }

        // A path to a missing file measures as 0 bytes and passes this check.
        if (img.imagePath != null && getFileSize(img.imagePath) > 10 * 1024 * 1024) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkImageArgs -- checkArgs fail, content is too large");
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "图片超过最大限制");
            return false;
        }

        return true;
    }

    /**
     * Rules run in order and stop at the first failure. Only the title and description limits
     * report to the caller; the rest only log. If all pass, the result comes from the media
     * object's own checkArgs.
     */
    public static boolean checkMsgArgs(WXMediaMessage msg) {
        // Type 8 requires a non-empty thumbnail.
        if (msg.getType() == 8) {
            if (msg.thumbData == null || msg.thumbData.length == 0) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData should not be null when send emoji");
                return false;
            }
        }
        // Mini programs require a thumbnail of at most 128 KB (131072 bytes); other types allow up
        // to 64 KB (65536 bytes) and need none, apart from type 8 above.
        if (msg.getType() == WXMediaMessage.IMediaObject.TYPE_MINIPROGRAM) {
            if (msg.thumbData == null || msg.thumbData.length > 128 * 1024) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData should not be null or exceed 128kb");
                return false;
            }
        }
        if (msg.getType() != WXMediaMessage.IMediaObject.TYPE_MINIPROGRAM) {
            if (msg.thumbData != null && msg.thumbData.length > 64 * 1024) {
                GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData is invalid");
                return false;
            }
        }
        if (msg.title != null && msg.title.length() > 512) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "title超过最长限制");
            return false;
        }
        if (msg.description != null && msg.description.length() > 1024) {
            MPlatform.marsShareSendMessage(-4, MPlatform.actionType, "text超过最长限制");
            return false;
        }
        // Checked here so the final mediaObject.checkArgs() call never runs on null.
        if (msg.mediaObject == null) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, mediaObject is null");
            return false;
        }
        if (msg.mediaTagName != null && msg.mediaTagName.length() > 64) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, mediaTagName is too long");
            return false;
        }
        if (msg.messageAction != null && msg.messageAction.length() > 2048) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, messageAction is too long");
            return false;
        }
        if (msg.messageExt != null && msg.messageExt.length() > 2048) {
            GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, messageExt is too long");
            return false;
        }
        return msg.mediaObject.checkArgs();
    }

    /**
     * Size in bytes cast to int; a null or empty path, or a file that does not exist, gives 0.
     */
    private static int getFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        File file = new File(path);
        if (file.exists()) {
            return (int) file.length();
        }
        return 0;
    }
}
