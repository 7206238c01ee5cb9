/*
 * Builds a one-entry map whose sdk_modules value lists the optional collector classes found at run
 * time, comma-separated and in array order.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 本次构建带了哪些可选采集模块（按类名查找）。
 */
public class GADCSDKModule {
    private static final String[] OPTIONAL_MODULES = {"GADCInstalledAppList", "GADCBaseStation", "GADCBaseMsa"};

    private final Context context;

    public GADCSDKModule(Context context) {
        this.context = context;
    }

    public Map<String, Object> build() {
        StringBuilder modules = new StringBuilder();
        for (String name : OPTIONAL_MODULES) {
            try {
                // initialize is false, so the lookup only checks presence and runs no static
                // initializer of the module class.
                Class.forName(GADCSDKModule.class.getPackage().getName() + "." + name, false,
                        context.getClassLoader());
                if (modules.length() > 0) {
                    modules.append(",");
                }
                modules.append(name);
            } catch (ClassNotFoundException e) {
                // 模块不在本次构建中
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // If none is found the value is an empty string, not null; with only the first and third
        // present it is "GADCInstalledAppList,GADCBaseMsa".
        map.put("sdk_modules", modules.toString());
        return map;
    }
}
