/*
 * Streams one file to another path in 8 KB chunks, creating or truncating the target; both streams
 * close even when opening, reading or writing throws.
 */
package com.quadania.bob;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a native library from storage into the app's own folder before it is loaded.
 */
public class SoFile {

    public static void copySdcardFile(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            // Stops at end of stream, where read returns -1.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
