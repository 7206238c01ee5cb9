package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;

public class GADCInstalledAppList extends GADCIData {
    public GADCInstalledAppList(Context context) {
        super(context);
    }

    private String formatDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(time);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo info = packages.get(i);
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                jsonArray.put(info.applicationInfo.loadLabel(context.getPackageManager()).toString() + "#"
                        + info.packageName + "#" + info.versionCode + "#" + info.versionName + "#" + formatDate(info.lastUpdateTime) + "#" + formatDate(info.firstInstallTime));
            }
        }
        dataMap.put("app_lists", jsonArray.toString());

        return dataMap;
    }

}
