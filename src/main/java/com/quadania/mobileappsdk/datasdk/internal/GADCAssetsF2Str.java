/*
 * Reads a whole asset file into memory in 4 KB chunks and decodes it as UTF-8. Any failure becomes
 * an empty string, so callers cannot tell a missing file from an empty one.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GADCAssetsF2Str {

    /**
     * 读取 assets 下的文件为 UTF-8 文本；文件不存在或读取失败时返回 ""。
     */
    public static String getAssetsFileString(String fileName, Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            GADCLog.d(e, "cannot read asset " + fileName);
            return "";
        } finally {
            // is stays null when open fails, so close is tried only on a stream that was opened,
            // and close errors are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
