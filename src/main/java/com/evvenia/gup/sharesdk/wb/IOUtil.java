/*
 * Static helper that closes a Closeable by handing it to CloseUtils.closeIO.
 */
package com.evvenia.gup.sharesdk.wb;

import com.quadania.mobileappsdk.utils.CloseUtils;

import java.io.Closeable;

/**
 * Closing helper for BitmapUtil, handing on to CloseUtils.
 */
public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        CloseUtils.closeIO(closeable);
    }
}
