/*
 * Used by FileUtils and ImageUtils in finally blocks; only IOException is swallowed, so a runtime
 * exception from close still propagates and skips the remaining items.
 */
package com.quadania.mobileappsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {

    private CloseUtils() {
    }

    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
