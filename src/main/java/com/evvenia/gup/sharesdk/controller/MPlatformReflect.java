/*
 * Lazily builds and caches one platform object per class name, guarded by the class lock so
 * concurrent callers share a single instance.
 */
package com.evvenia.gup.sharesdk.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds a platform by its GAShareType name (e.g. "MPlatformWX") among the plugin's platform
 * packages. There is one instance per name, so whoever reaches a platform later (the WeChat
 * callback receiver, the QR-code screen, activity results) reaches the one a request set up.
 */
public class MPlatformReflect {
    private static final String[] PACKAGES = {"wx", "qq", "wb"};
    private static final Map<String, MPlatform> platforms = new LinkedHashMap<>();

    /**
     * The platform of the name, made on first use; null when no platform class has that name.
     */
    public static synchronized MPlatform getMPlatform(String name) {
        MPlatform platform = platforms.get(name);
        // Packages are tried in order wx, qq, wb until one has the class; e.g.
        // "MPlatformWXMoments" resolves to com.evvenia.gup.sharesdk.wx.MPlatformWXMoments on the
        // first try. A name found nowhere is not cached, so every later call retries all three.
        for (int i = 0; platform == null && i < PACKAGES.length; i++) {
            try {
                platform = (MPlatform) Class.forName("com.evvenia.gup.sharesdk." + PACKAGES[i] + "." + name)
                        .getDeclaredConstructor().newInstance();
                platforms.put(name, platform);
            } catch (Exception e) {
                // not a platform of this package
            }
        }
        return platform;
    }

    /**
     * The platforms made so far.
     */
    public static synchronized List<MPlatform> getMPlatforms() {
        // A copy in creation order, so callers can iterate without holding the lock.
        return new ArrayList<>(platforms.values());
    }
}
