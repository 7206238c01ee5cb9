// Stand-in for Alibaba security (open) simulator detection component: tells an emulator from a device by the
// Build fields that emulators (Android SDK, Genymotion, VirtualBox-based) fill in.
package com.alibaba.wireless.security.open.simulatordetect;

import android.os.Build;

public class SimulatorDetectComponent {
    public boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator")
                || Build.PRODUCT.contains("vbox86p");
    }
}
