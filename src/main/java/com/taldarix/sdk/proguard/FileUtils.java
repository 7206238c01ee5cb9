/*
 * Reads and writes whole files as bytes or text. I/O errors are printed and turned into null,
 * false or empty text. Reading goes from readText to readTextFile to readBytes to readStream,
 * which drains and closes the stream. Writing goes from overwriteTextFile to writeTextFile, which
 * first calls ensureFile, which in turn calls ensureDirectory for the parent.
 */
package com.taldarix.sdk.proguard;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * <pre>
 *     desc  : 文件相关工具类
 * </pre>
 */
public final class FileUtils {

    /**
     * Public and mutable, so a change affects every later readStream call.
     */
    public static int bufferSize = 8192;
    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean exists(final File file) {
        return file != null && file.exists();
    }

    /**
     * 确保目录存在
     *
     * @param dir 文件夹
     * @return {@code true}: 成功<br>{@code false}: 失败
     */
    public static boolean ensureDirectory(final File dir) {
        // An existing path that is not a directory returns false instead of being replaced. mkdirs
        // also creates any missing parents.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * 确保文件存在
     *
     * @param file 文件
     * @return {@code true}: 创建成功<br>{@code false}: 创建失败
     */
    public static boolean ensureFile(final File file) {
        // A null file gives false rather than an exception, as in the other methods here.
        if (file == null) return false;

        // An existing file is kept with its contents; an existing directory at this path gives
        // false.
        if (file.exists()) return file.isFile();

        // A bare relative name has no parent file, so ensureDirectory gets null and the method
        // returns false.
        if (!ensureDirectory(file.getParentFile())) return false;

        try {
            // createNewFile returns false if the file appeared after the exists check above, so
            // that race reports failure even though the file is there.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件中的数据为字节数组
     *
     * @param file 文件
     * @return 字节数组
     */
    public static byte[] readBytes(final File file) {
        // Returns null when the file is missing or cannot be opened. readStream closes the stream
        // it is given.
        if (!exists(file)) return null;
        InputStream is;
        try {
            is = new FileInputStream(file);
            return readStream(is);
        } catch (FileNotFoundException e) {
            // exists is also true for a directory, and opening a directory throws here, so a
            // directory path returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从文件中读取文本
     *
     * @param file 文件对象
     * @return 文本内容
     */
    public static String readText(File file) {
        // Passing no charset decodes with the platform default; a missing file gives null.
        return readTextFile(file, null);
    }

    /**
     * 把文本写入文件
     *
     * @param file 文件
     * @param content 要写入的文本
     * @return 是否成功
     */
    public static boolean overwriteTextFile(final File file, String content) {
        // With append false the old contents are replaced, and the file and its missing parent
        // folders are created first.
        return writeTextFile(file, content, false);
    }


    public static String readTextFile(final File file, final String charsetName) {
        byte[] bytes = readBytes(file);
        if (bytes == null) return null;
        // A null or blank charset uses the platform default charset.
        if (isBlank(charsetName)) {
            return new String(bytes);
        } else {
            try {
                // Bytes that are malformed for a known charset are replaced rather than raising an
                // error; only an unknown name reaches the catch.
                return new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An unknown charset name returns "" rather than null, the same result as an empty
                // file.
                return "";
            }
        }
    }

    public static boolean writeTextFile(final File file, final String content, final boolean append) {
        // Null content returns false before touching the disk, so no empty file is created. An
        // empty string still creates or truncates the file.
        if (file == null || content == null) return false;

        // A path that names a directory, or whose parent cannot be created, stops here.
        if (!ensureFile(file)) return false;

        BufferedWriter writer = null;
        boolean result = false;
        try {
            // With append false the file is truncated before writing. FileWriter always uses the
            // platform default charset.
            writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(content);
            // result is set once write returns. Buffered data is flushed in close, and a failure
            // there is printed but leaves result true.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Whitespace follows Character.isWhitespace, so "" and " \t" are blank, but a no-break space
     * is not whitespace there.
     */
    public static boolean isBlank(final String text) {
        if (text == null) return true;
        int size = text.length();
        for (int i = 0; i < size; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public static byte[] readStream(InputStream input) {
        // A null stream returns null, and there is nothing to close.
        if (input == null) return null;
        ByteArrayOutputStream output = null;
        byte[] bytes;
        try {
            output = new ByteArrayOutputStream();
            // bufferSize must stay above zero: a read of length 0 returns 0 and never -1.
            byte[] buffer = new byte[bufferSize];
            int n;
            // read may fill less than the buffer, so only the first n bytes are copied; -1 marks
            // the end of the stream.
            while (-1 != (n = input.read(buffer, 0, bufferSize))) {
                output.write(buffer, 0, n);
            }
            bytes = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error this returns null, and the finally block still closes the input.
            return null;
        } finally {
            try {
                // The caller's stream is closed in every case, success or failure, so it cannot be
                // read again afterwards.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }
}
