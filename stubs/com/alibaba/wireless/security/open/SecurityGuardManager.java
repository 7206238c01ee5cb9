// Stand-in for Alibaba security (open) SecurityGuardManager: the one guard of the app, handing out its simulator
// detection component.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.simulatordetect.SimulatorDetectComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private final SimulatorDetectComponent simulatorDetect = new SimulatorDetectComponent();

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context");
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public SimulatorDetectComponent getSimulatorDetectComp() {
        return simulatorDetect;
    }
}
