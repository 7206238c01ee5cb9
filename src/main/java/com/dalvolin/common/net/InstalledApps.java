/*
 * Lists installed applications through PackageManager, optionally keeping only non-system ones
 * whose uid passes IoUtils.isAppUid, and always leaving out the calling package. Each kept app is
 * wrapped with its loaded label, and hasSdkPermission scans its requested permissions for a fixed
 * prefix.
 */
package com.dalvolin.common.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.dalvolin.common.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class InstalledApps {

    /**
     * Lower bound on a requested permission's length, checked before the prefix test.
     */
    private static final int minPermissionLength = 28;

    public static class AppEntry {

        private final ApplicationInfo info;
        private final String label;

        public AppEntry(ApplicationInfo info, String label, boolean hasSDKPermission) {
            this.info = info;
            this.label = label;
        }

        public String getPackageName() {
            return info.packageName;
        }

        public int getUid() {
            return info.uid;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * 返回已安装的应用的列表
     *
     * @param context 应用的 Context
     * @param all 是否获取所有应用的列表。True：所有应用。False：仅获取用户安装的非系统应用
     */
    @Nullable
    public static List<AppEntry> getInstalledApps(Context context, boolean all) {
        // Returns null when there is no PackageManager or nothing is installed. Otherwise it
        // returns a list, which may be empty after filtering.
        String selfPackageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(0);
        if (applicationInfos == null || applicationInfos.isEmpty()) {
            return null;
        }
        List<AppEntry> result = new ArrayList<AppEntry>(applicationInfos.size());
        for (ApplicationInfo info : applicationInfos) {
            // With all false, an app is kept only if its uid passes IoUtils.isAppUid and
            // FLAG_SYSTEM is clear. With all true, every app except the caller is kept.
            if (all || (IoUtils.isAppUid(info.uid) && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                if (!IoUtils.isEqual((Object)selfPackageName, (Object)info.packageName)) {
                    // Loading the label and calling hasSdkPermission each query PackageManager, so
                    // the cost grows with the number of kept apps.
                    String label = info.loadLabel(pm).toString();
                    result.add(new AppEntry(info, label, hasSdkPermission(pm, info.packageName)));
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any requested permission starts with the prefix. A missing
     * PackageInfo, no requested permissions, or a package removed since listing all yield false.
     */
    public static boolean hasSdkPermission(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info == null) {
                return false;
            }
            String[] permissions = info.requestedPermissions;
            if (permissions == null) {
                return false;
            }
            for (String one : permissions) {
                if (one != null && one.length() >= minPermissionLength && one.startsWith("com.dalvolin.permission.USE_SDK")) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
