/*
 * File helpers on java.io.File that report failure as false instead of throwing.
 * createOrExistsFile and copyFile both create missing parent folders first. deleteDir recurses
 * depth first. copyFile asks an OnReplaceListener before overwriting and closes its streams
 * through CloseUtils.
 */
package com.quadania.mobileappsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public interface OnReplaceListener {
        boolean onReplace();
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && isFileExists(new File(filePath));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Creates the file and its parent folders; true when the file exists afterwards.
     */
    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        // An existing path counts as success only if it is a regular file; a folder with that name
        // gives false.
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a folder and everything under it; true when it is gone.
     */
    public static boolean deleteDir(String dirPath) {
        return deleteDir(new File(dirPath));
    }

    private static boolean deleteDir(File dir) {
        // A missing folder is already gone, so this reports success; for a plain file listFiles is
        // null and the file itself is deleted.
        if (!dir.exists()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Stops at the first child that cannot be removed, leaving the rest in place and
                // returning false.
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Copies a file; an existing destination is replaced only when the listener answers true.
     */
    public static boolean copyFile(File srcFile, File destFile, OnReplaceListener listener) {
        if (srcFile == null || destFile == null || !srcFile.isFile()) {
            return false;
        }
        if (destFile.exists()) {
            // Without a listener an existing destination is never overwritten; when replacing, the
            // old file is deleted before copying, so a later failure leaves no destination at all.
            if (listener == null || !listener.onReplace() || !destFile.delete()) {
                return false;
            }
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CloseUtils.closeIO(in, out);
        }
    }
}
