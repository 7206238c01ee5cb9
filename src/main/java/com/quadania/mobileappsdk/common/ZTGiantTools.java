/*
 * Reads user configuration values held by IZTLibBase and moves text files to and from the root of
 * external storage. The configuration readers fetch the map from IZTLibBase.getUserInfo() and turn
 * any failure into null or false instead of throwing. The file helpers first check that external
 * storage is mounted and build paths by plain string joining onto the storage root. They report
 * failure as null or -1 after logging under the tag giant.
 */
package com.quadania.mobileappsdk.common;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.utils.ObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@Keep
public class ZTGiantTools {

    /**
     * 获取游戏ID
     * @return  gameId
     */
    public static String getGameId() {
        // Any throwable, including one from a null user info map, yields null, so callers must
        // handle a missing id.
        try {
            return IZTLibBase.getUserInfo().get("game_id");
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * 判断 config.gadc.is_gp 是否为 1
     */
    public static  Boolean isGpData() {
        try {
            // Only the exact string 1 counts as true, so values like true or a padded 1 give
            // false.
            if (IZTLibBase.getUserInfo()!=null&&!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.gadc.is_gp"))) {
                String gadcIsGp = IZTLibBase.getUserInfo().get("config.gadc.is_gp");
                if (ObjectUtils.isNotEmpty(gadcIsGp) && "1".equals(gadcIsGp)) {
                    Log.i(IZTLibBase.TAG, "onResult: "+"config.gadc.is_gp" + "  = "+gadcIsGp);
                    return true;
                }
            }
        }catch (Throwable throwable){
            //这里无需处理
        }
        return  false;
    }
    /**
     * Same rule as isGpData but for config.login.h5: true only when the value is exactly 1, false
     * for any other value or error.
     */
    public static  Boolean isOverseas() {
        try {
            //判定是否海外数据
            if (IZTLibBase.getUserInfo()!=null&&!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("config.login.h5"))) {
                String login_h5 = IZTLibBase.getUserInfo().get("config.login.h5");
                if (ObjectUtils.isNotEmpty(login_h5) && "1".equals(login_h5)) {
                    Log.i(IZTLibBase.TAG, "onResult: "+"config.login.h5" + "  = "+login_h5);
                    return true;
                }
            }
        }catch (Throwable throwable){
            //这里无需处理
        }
        return false;
    }
    /**
     * 判断存储卡是否可用
     */
    public static boolean isSDCardAvailable() {
        // Compares state strings, so storage mounted read-only counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 从存储卡读文件
     */
    public static String readFromSDCard(String filename) {
        if (!isSDCardAvailable())
            return null;
        String path = Environment.getExternalStorageDirectory().getPath();
        // filename is appended with no separator, so it must start with one, for example
        // /giant/config/promoterid.txt.
        path = path + filename;

        File file = new File(path);
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) != -1)
                baos.write(buffer, 0, len);

            baos.close();
            fis.close();
            // Decodes the bytes with the platform default charset.
            return baos.toString();
        } catch (FileNotFoundException e) {
            Log.e("giant", "readFromSDCard:" + e.toString());
        } catch (IOException e) {
            Log.e("giant", "readFromSDCard:" + e.toString());
        }
        return null;
    }

    /**
     *
     * 写文件到取存储卡
     *
     * @param filepath
     *            路径
     *
     * @param filename
     *            文件名称
     *
     * @param text
     *            写入的文本内容
     *
     */
    public static int writeTOSDCard(String filepath, String filename, String text) {

        if (!isSDCardAvailable())
            return -1;
        File sdcardDir = Environment.getExternalStorageDirectory();

        File filedir = new File(sdcardDir.getPath() + filepath);
        // Both paths are plain concatenations, so filepath needs a leading and a trailing
        // separator, as in /giant/config/ joined with promoterid.txt.
        File file = new File(sdcardDir.getPath() + filepath + filename);

        if (!filedir.exists()) {
            // If the folder cannot be made, opening the stream below throws and the method returns
            // -1.
            filedir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("giant", "writeTOSDCard createNewFile fail");
            }
        }
        // Opening the stream truncates existing content, so each call replaces the whole file;
        // text must be non-null and is encoded with the platform default charset.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes());
            fos.close();
            // 0 means success; each failure path returns -1.
            return 0;
        } catch (IOException e) {
            Log.e("giant", "writeTOSDCard:" + e.toString());
            return -1;
        }
    }
}
