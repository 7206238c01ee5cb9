/*
 * Gathers memory and disk sizes for the device and for one app process into the inherited dataMap,
 * and build() clears and refills that map on each call. build() first finds the app's pid among
 * running processes and records its memory use under "app_men". It then records device RAM from
 * ActivityManager and space on the internal data partition from StatFs. All of these sizes are
 * reported in megabytes.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.List;

public class GADCStorage extends GADCIData {
    /**
     * Each line in this file has the form "Key:   value unit", and getTotalMemory relies on that
     * layout.
     */
    private static final String MEMINFO_FILE = "/proc/meminfo";
    /**
     * Matched exactly against running process names in getPid, so a secondary process such as
     * "name:remote" is not found.
     */
    private String packageName;

    public GADCStorage(Context ctx, String packageName) {
        super(ctx);
        this.packageName = packageName;
    }

    /**
     * Returns the process's total PSS in MB as an Integer, or -1 when no running process matches.
     * Example: a dalvik value of 20480 KB plus native 10240 KB plus other 5120 KB gives 35840 KB,
     * and 35840 / 1024 = 35 MB, because integer division truncates.
     */
    private Object getAppMemUsage(String packageName) {
        int pid = getPid(context, packageName);
        if (pid == -1) {
            return -1;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A one-element pid array is passed, so memInfo[0] is always this process.
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        long total = memInfo[0].dalvikPss + memInfo[0].nativePss + memInfo[0].otherPss;
        // KB -> MB
        total /= 1024;
        // The "#" pattern formats with no fraction digits; Integer.valueOf then turns the digits
        // back into a number, and the String is kept if parsing fails.
        DecimalFormat formatter = new DecimalFormat("#");

        String value = formatter.format(total);

        Object result = value;
        try {
            result = Integer.valueOf(value);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Scans the running processes linearly and returns the first pid whose name equals
     * packageName; returns -1 when the list is null, nothing matches, or anything throws.
     */
    private int getPid(Context ctx, String packageName) {
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return -1;
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(packageName)) {
                    return info.pid;
                }
            }
        } catch (Throwable t) {
        }

        return -1;
    }

    /***
     * 获取总内存或者可用内存
     *
     * @param memoryType key name in /proc/meminfo
     */
    private long getTotalMemory(String memoryType) {
        // Uses a substring match and keeps the value of the last matching line. Example:
        // "MemTotal:  3891232 kB" splits on ":" to "3891232 kB", then on " " to 3891232. If no
        // line matches, result stays empty, parseLong throws, and the method returns 0.
        FileReader ft = null;
        try {
            ft = new FileReader(MEMINFO_FILE);
            BufferedReader fin = new BufferedReader(ft);
            String line = "";
            String result = "";
            while ((line = fin.readLine()) != null) {
                if (line.contains(memoryType)) {
                    String[] startPiece = line.split(":");
                    result = startPiece[1].trim();
                }
            }

            String[] endPiece = result.split(" ");
            String s = endPiece[0].trim();
            return Long.parseLong(s);
        } catch (Exception e) {
        } finally {
            // Closing the FileReader in finally releases the file on both the success path and the
            // failure path.
            if (ft != null) {
                try {
                    ft.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * availMem and totalMem are in bytes and are divided by 1048576 to give MB as Long values. On
     * failure the strings "0" are stored instead, so the value type differs.
     */
    private void memoryInfo() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            long availMem = info.availMem / (1024 * 1024);
            long totalMem = info.totalMem / (1024 * 1024);
            dataMap.put("mem_left", availMem);
            dataMap.put("mem_total", totalMem);
        } catch (Exception e) {
            dataMap.put("mem_left", "0");
            dataMap.put("mem_total", "0");
        }
    }

    private void storeInfo() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize;
        long totalBlocks;
        long availableBlocks;
        // API 18 and later have long getters; on older releases the int results widen into the
        // long locals before they are multiplied, so the byte products do not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Example: 1,000,000 available blocks of 4096 bytes make 4,096,000,000 bytes, which is
        // 3906 MB after integer division.
        long availableBytes = availableBlocks * blockSize;
        long totalBytes = totalBlocks * blockSize;
        dataMap.put("disk_left", availableBytes / (1024 * 1024));
        dataMap.put("disk_total", totalBytes / (1024 * 1024));
    }

    @Override
    public GADCHashMap build() {
        // Clearing removes keys left from the last call. The same map instance is returned every
        // time, so a caller holding it sees it refilled by the next build().
        dataMap.clear();

        dataMap.put("app_men", getAppMemUsage(packageName));
        memoryInfo();
        // storeInfo has no try block, so a StatFs failure propagates out of build().
        storeInfo();

        return dataMap;
    }
}
