package com.quadania.mobileappsdk.common;

import android.content.Context;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.utils.LanguageUtils;

/**
 * desc:获取sdk里面的资源
 */
@Keep
public class ResourceUtil {

    /**
     * Every lookup here searches the host app's package, not a library package. An unknown name
     * returns 0 rather than throwing, so callers must check for 0.
     */
    public static int getLayoutId(Context mContext, String name) {
        int layoutId = mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
        return layoutId;
    }

    public static int getDrawableId(Context mContext, String name) {
        int picId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return picId;
    }

    public static int getAttrId(Context mContext, String name) {
        int attrId = mContext.getResources().getIdentifier(name, "attr", mContext.getPackageName());
        return attrId;
    }

    public static int getColorId(Context mContext, String name) {
        int colorId = mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
        return colorId;
    }

    public static int getId(Context mContext, String name) {
        int id = mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
        return id;
    }

    public static int getStringId(Context mContext, String name) {
        int stringId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return stringId;
    }

    /**
     * This id comes from LanguageUtils, not from getIdentifier like the other lookups.
     */
    public static int getStringIdForSDKLanguage(Context context, String name) {
        int stringId = LanguageUtils.getStringIdForSDKLanguage(context, name);
        return stringId;

    }

    /**
     * A missing name yields id 0, and getString(0) then throws Resources.NotFoundException instead
     * of returning null.
     */
    public static String getStringForResName(Context mContext, String name) {
        int stringId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        String string = mContext.getString(stringId);
        return string;
    }

    public static int getStyleId(Context mContext, String name) {
        int styleId = mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
        return styleId;
    }

    public static int getStyleableId(Context mContext, String name) {
        int styleableId = mContext.getResources().getIdentifier(name, "styleable", mContext.getPackageName());
        return styleableId;
    }

    public static int getRawId(Context mContext, String name) {
        int rawId = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
        return rawId;
    }

    public static int getAnimId(Context mContext, String name) {
        int animId = mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
        return animId;
    }

    public static int getDimensId(Context mContext, String name) {
        return mContext.getResources().getIdentifier(name, "dimen", mContext.getPackageName());
    }
}
