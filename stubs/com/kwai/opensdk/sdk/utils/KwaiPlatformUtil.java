// Stand-in for the Kwai open SDK (com.kwai): which installed Kwai app a request goes to.
package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public final class KwaiPlatformUtil {
    private KwaiPlatformUtil() {
    }

    /** The app of a platform name: "kwai_app" Kwai, "nebula_app" Kwai Nebula; null for others. */
    public static String packageOf(String platform) {
        if ("kwai_app".equals(platform)) {
            return "com.smile.gifmaker";
        }
        if ("nebula_app".equals(platform)) {
            return "com.kuaishou.nebula";
        }
        return null;
    }

    /** The first app of the platforms, in their order, that is installed; null when none is. */
    public static String getPackageName(Context context, String[] platforms) {
        for (String platform : platforms == null ? new String[0] : platforms) {
            String pkg = packageOf(platform);
            try {
                if (pkg != null) {
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    return pkg;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    public static String getPackageNameByReq(Context context, BaseReq req) {
        return getPackageName(context, req.getPlatformArray());
    }
}
