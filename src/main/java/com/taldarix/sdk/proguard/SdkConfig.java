package com.taldarix.sdk.proguard;

public class SdkConfig {
    public int environment = 0; // 环境，默认线上环境

    public static SdkConfig getInstance() {
        return SdkConfigHolder.getInstance();
    }

    public SdkConfig() {
    }

    /**
     * The holder's static field is built once, when the holder class is first loaded, so
     * getInstance always returns that same object.
     */
    public static class SdkConfigHolder {
        public static final SdkConfig instance = new SdkConfig();

        public static SdkConfig getInstance() {
            return instance;
        }
    }

    /**
     * 获取当前 sdk 环境
     * @return 正式环境 0, 测试环境 999
     */
    public int getEnvironment() {
        return this.environment;
    }

    /**
     * 设置 sdk 环境
     * @param env 999:测试环境非999:正式环境
     * @return 正式环境 0, 测试环境 999
     */
    public int setEnvironment(int env) {
        // Every value except 999 is stored as 0, so when set through this method the environment
        // only ever holds 0 or 999.
        if (999 == env) {
            this.environment = 999;
        } else {
            this.environment = 0;
        }
        return this.environment;
    }
}
