/*
 * Hands manifest meta-data lookups by name to GADCApp.getMetadata, so callers in this package have
 * one static entry point.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.data.GADCApp;

/**
 * Manifest meta-data of the app: the data SDK's GADCApp reads it.
 */
public final class ManifestMetaDataUtils {

    private ManifestMetaDataUtils() {
    }

    public static String getMetadata(Context context, String name) {
        return GADCApp.getMetadata(context, name);
    }
}
