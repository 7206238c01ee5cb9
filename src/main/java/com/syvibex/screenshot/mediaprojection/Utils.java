/*
 * Logging entry point for the package; its empty body makes every call a no-op.
 */
package com.syvibex.screenshot.mediaprojection;

public class Utils {

    public static void doLog(String tag, int level, String content) {
    }

}
