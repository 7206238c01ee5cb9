/*
 * Reads a script file, chosen by ConfigId, from the public Downloads directory into memory.
 * readScript uses a RandomAccessFile-backed ScriptReader, while readScriptBytes can be given
 * another ScriptReader to use in its place. getScriptFile maps a ConfigId to the file name through
 * ConfigIdFormatter.
 */
package com.dalvolin.common.net;

import android.os.Environment;

import com.dalvolin.common.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 提供对脚本文件的读取功能
 */
public class ScriptFile {

    interface ScriptReader extends Closeable {

        int length() throws IOException;

        int read(byte[] buffer) throws IOException;
    }

    private static class ScriptFileReader implements ScriptReader {

        private final RandomAccessFile file;

        ScriptFileReader(File file, String mode) throws FileNotFoundException {
            this.file = new RandomAccessFile(file, mode);
        }

        @Override
        public int length() throws IOException {
            return (int) file.length();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return file.read(buffer);
        }

        @Override
        public void close() throws IOException {
            file.close();
        }

    }

    /**
     * 读取脚本，并将其以 byte[] 形式返回
     *
     * @param configId 要读取的脚本ID
     * @return 成功：返回该脚本，以 byte[] 表示。文件不存在：返回 null
     * @throws IOException 无法读取，或者文件过大
     */
    public static byte[] readScript(ScriptConfig.ConfigId configId) throws IOException {
        return readScriptBytes(configId, null);
    }

    /**
     * Returns null when the path is missing or is not a regular file, before any reader is opened
     * or closed. Otherwise the reader, whether passed in or created here, is always closed on
     * return or error.
     */
    static byte[] readScriptBytes(ScriptConfig.ConfigId configId, ScriptReader scriptFile) throws IOException {
        File file = getScriptFile(configId);
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        if (scriptFile == null) {
            scriptFile = new ScriptFileReader(file, "r");
        }
        try {
            int len = scriptFile.length();
            // 最大 4MB
            if (len > 4194304L) {
                throw new IOException("Script file too large");
            }
            // The array is sized to the reported length and filled by a single read call.
            byte[] result = new byte[len];
            scriptFile.read(result);
            return result;
        } finally {
            IoUtils.closeQuietly(scriptFile);
        }
    }

    public static File getScriptFile(ScriptConfig.ConfigId configId) {
        // The path depends only on the ConfigId and the storage directory, so the same id always
        // maps to the same file.
        final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, "com.dalvolin.gamemaster.script." + ConfigIdFormatter.format(configId));
    }

}
