package com.taldarix.sdk.proguard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUris {

    /**
     * 获取本地文件可分享的Uri String(文件提供者)
     *
     * @param path 原始本地文件路径
     * @param grantPkg 授予读取权限的包名
     * @return 文件提供者的Uri
     */
    public static String getShareableFileUri(Context context, String path,
            String grantPkg) {
        // An empty path or a missing file returns "" and grants nothing.
        if(TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        if(!file.exists()) {
            return "";
        }
        // The authority must match a FileProvider declared as "<package>.provider.TaldarixProvider"
        // whose paths cover the file, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider
                .getUriForFile(context, context.getPackageName()+".provider.TaldarixProvider",
                        file);
        // Grants grantPkg read-only access to this one URI.
        context.grantUriPermission(grantPkg, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return null != fileUri ? fileUri.toString() : "";
    }
}
