package com.quadania.mobileappsdk.sharesdk;

import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The type Share params.
 */
@Keep
public abstract class InnerShareParams implements Parcelable {
    /**
     * 分享标题
     */
    protected String title;
    /**
     * 分享文本
     */
    protected String text;
    /**
     * 跳转url
     */
    protected String targetUrl;
    /**
     * 获取分享视频的url
     */
    protected String videoUrl;
    /**
     * 存放不同图片来源的时候转换之后的类型
     */
    protected Object image;

    /**
     * bitmap 类型图片
     */
    protected Bitmap bitmap;

    /**
     * 获取网络图片地址
     */
    protected String netImgUrl;

    /**
     * 获取资源id
     */
    protected int resId = -1;

    /**
     * 获取文件
     */
    protected File file;

    /**
     * 图片列表
     */
    protected ArrayList<String> imgList;

    /**
     * 扩充参数
     */
    protected HashMap<String, Object> more = new HashMap<>();
    /**
     * 当前对象的分享类型
     */
    protected int objMediaType = -1;

    @Override
    public String toString() {
        // more.toString() is called directly, so the extra map must not be null when this runs,
        // including after setExtraMap(null).
        return "ShareParams{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", objMediaType='" + objMediaType + '\'' +
                ", extraMap='" + more.toString() + '}';
    }

    /**
     * 设置分享缩略图
     * 支持bitmap、file、网络图片链接、res文件、图片列表
     * 数据类型有以下几种：
     * bitmap：Bitmap
     * file ：file
     * 网络图片链接：string
     * Res文件资源：R.drawable.***;
     * 图片列表：ArrayList<String>
     *
     * @param value the value
     */
    public void setObjMedia(Object value) {
        // Null, and any type other than the five listed, leaves every field and objMediaType
        // unchanged.
        if (value != null) {
            // Only the field for the new type is assigned. Fields set by an earlier call keep
            // their values, so objMediaType alone tells which one is current.
            if (value instanceof Bitmap) {
                bitmap = (Bitmap) value;
                objMediaType = MediaType.TYPE_BITMAP;
            } else if (value instanceof File) {
                file = (File) value;
                objMediaType = MediaType.TYPE_FILE;
            } else if (value instanceof String) {
                netImgUrl = (String) value;
                objMediaType = MediaType.TYPE_NET_IMGURL;
            } else if (value instanceof Integer) {
                // An Integer is taken as a drawable resource id. -1 is the unset default, and
                // writeToParcel writes no id for it.
                resId = (Integer) value;
                objMediaType = MediaType.TYPE_RES_ID;
            } else if (value instanceof ArrayList) {
                // The cast is unchecked, so the list's elements are not checked here. They must be
                // Strings for writeStringList and for getImgList callers.
                imgList = (ArrayList<String>) value;
                objMediaType = MediaType.TYPE_IMG_LIST;
            }
        }
    }

    /**
     * Gets video url.
     *
     * @return the video url
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Sets video url.
     *
     * @param videoUrl the video url
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Gets extra map.
     *
     * @return the extra map
     */
    public HashMap<String, Object> getExtraMap() {
        // Returns the live map, so a caller's changes show in this object and in what gets
        // parcelled.
        return more;
    }

    /**
     * Sets extra map.
     *
     * @param extraMap the extra map
     */
    public void setExtraMap(HashMap<String, Object> extraMap) {
        this.more = extraMap;
    }

    /**
     * 关于图片分享的类型
     */
    @Keep
    public class MediaType {
        /**
         * These values are written into parcels and matched on read. An objMediaType of -1 means
         * no media has been set.
         */
        public static final int TYPE_BITMAP = 1;
        public static final int TYPE_FILE = 2;
        public static final int TYPE_NET_IMGURL = 3;
        public static final int TYPE_RES_ID = 4;
        public static final int TYPE_IMG_LIST = 5;
    }

    /**
     * Gets bitmap.
     *
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Gets net img url.
     *
     * @return the net img url
     */
    public String getNetImgUrl() {
        return netImgUrl;
    }

    /**
     * Gets res id.
     *
     * @return the res id
     */
    public int getResId() {
        return resId;
    }



    /**
     * Gets file.
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * Gets img list.
     *
     * @return the img list
     */
    public ArrayList<String> getImgList() {
        return imgList;
    }

    /**
     * Gets obj media.
     *
     * @return the obj media
     */
    public Object getObjMedia() {
        return image;
    }

    /**
     * Gets obj media type.
     *
     * @return the obj media type
     */
    public int getObjMediaType() {
        return objMediaType;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets text.
     *
     * @param text the text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets target url.
     *
     * @return the target url
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * Sets target url.
     *
     * @param targetUrl the target url
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
