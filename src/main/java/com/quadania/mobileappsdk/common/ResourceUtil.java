/*
 * Resolves resource ids by name within the context's own package using Resources.getIdentifier,
 * with one method per resource type. getIdentifier returns 0 when the name is not found, so
 * callers of the id methods must check for 0.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.utils.LanguageUtils;

/**
 * desc:获取sdk里面的资源
 */
@Keep
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Language-aware lookup is delegated to LanguageUtils, unlike the plain getIdentifier lookups
     * around it.
     */
    public static int getStringIdForSDKLanguage(Context context, String name) {
        return LanguageUtils.getStringIdForSDKLanguage(context, name);

    }

    /**
     * A name that is not found gives id 0, and getString(0) then throws
     * Resources.NotFoundException, which this method does not catch.
     */
    public static String getStringForResName(Context context, String name) {
        int stringId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(stringId);
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getDimensId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }
}
