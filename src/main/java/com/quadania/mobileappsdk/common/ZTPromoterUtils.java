/*
 * Finds a promoter id for the running app and caches it in a static field.
 * getPromoteridFromMetaINF opens the installed APK as a ZIP file and takes the id from the name of
 * the first entry that contains META-INF/proid_. A non-empty result is returned from the cache on
 * later calls, and getPromoteridOtherMode clears it. readApk separately reads a UTF-8 block that
 * ends with its own two-byte length from the end of a file.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 已废弃，不再使用
 */
@Deprecated
@Keep
public class ZTPromoterUtils {
    private static ZTPromoterUtils mInstance;
    private static String PROMOTEID_STOREAGE_PATH = "/giant/config/";
    private static final String PROMOTEID_SHAREDPREF = "promoterid";
    private static final String PROMOTEID_FILE_NAME = "promoterid.txt";
    private static final String PROMOTEID_start_flag = "META-INF/proid_";

    public static ZTPromoterUtils getInstance(){

        // Created on the first call. init returns this same field, so it returns null until
        // getInstance has run.
        if (mInstance == null){
            mInstance = new ZTPromoterUtils();
        }
        return mInstance;
    }
    private static String promoterid = "";

    public static ZTPromoterUtils init(){

        return mInstance;
    }

    public static String getPackagePath(final Context context){
        if (context != null){
            return context.getPackageCodePath();
        }
        return null;

    }
    
    public static String getPromoterId() {
        return promoterid;
    }

    /**
     * 从渠道文件当中获取渠道信息
     * @return 渠道
     */
    public static String getPromoteridFromMetaINF() {

        // A found id is reused, so the APK is opened at most once per process after a successful
        // scan.
        if (!TextUtils.isEmpty(promoterid)){
            return promoterid;
        }

        // Needs the IZTLibBase singleton and its context to be set; sourceDir is the path of the
        // installed APK.
        String apkFile = IZTLibBase.getInstance().getContext().getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        Enumeration<? extends ZipEntry> entries;
        try {
            zipFile = new ZipFile(apkFile);
            entries = zipFile.entries();
            while (entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // contains, not startsWith, so the flag may sit anywhere in the name, and replace
                // removes every occurrence of it: the entry META-INF/proid_1001 gives 1001. The
                // loop stops at the first match.
                if (entryName.contains(PROMOTEID_start_flag)){
                    promoterid = entryName.replace(PROMOTEID_start_flag, "");
                    System.out.println("promoterid = " + promoterid);
                    break;
                }
            }
        } catch (IOException e) {
            promoterid = "";
        }
        finally {
            try {
                if (zipFile != null){
                    zipFile.close();
                }
            } catch (IOException e) {
                promoterid = "";
            }
        }
        // An empty result leaves the cache unfilled, so the next call scans the APK again.
        if (TextUtils.isEmpty(promoterid)){
            promoterid = "";
        }
        return promoterid;
    }

    /**
     * 其他模式获取渠道
     */
    public static void getPromoteridOtherMode(){

        promoterid = "";


    }

    public static  String readApk(final File apkFile) {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(apkFile, "r")) {

            long fileLength = randomAccessFile.length();
            byte[] commentLengthBytes = new byte[2];
            // Treats the last two bytes as a little-endian length n and reads the n bytes just
            // before them, so a file ending in the two bytes of ab followed by 0x02 0x00 returns
            // ab.
            randomAccessFile.seek(fileLength - 2);
            randomAccessFile.readFully(commentLengthBytes);
            short commentLength = stream2Short(commentLengthBytes, 0);

            byte[] commentBytes = new byte[commentLength];
            randomAccessFile.seek(fileLength - 2 - commentLength);
            randomAccessFile.readFully(commentBytes);
            return new String(commentBytes, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads two bytes low byte first, so {0x34, 0x12} gives 0x1234; the result is a signed short,
     * so values above 32767 come out negative.
     */
    private static short stream2Short(byte[] b, int index) {
        ByteBuffer buffer = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(b[index]);
        buffer.put(b[index + 1]);
        return buffer.getShort(0);
    }

}
