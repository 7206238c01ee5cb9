// Stand-in for the Kwai open SDK (com.kwai): how requests open the Kwai app (or its store page).
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
    public final boolean goToMarketAppNotInstall;
    public final boolean goToMarketAppVersionNotSupport;
    public final boolean newTaskFlag;
    public final boolean clearTaskFlag;
    public final boolean showDefaultLoading;

    private OpenSdkConfig(Builder b) {
        goToMarketAppNotInstall = b.goToMarketAppNotInstall;
        goToMarketAppVersionNotSupport = b.goToMarketAppVersionNotSupport;
        newTaskFlag = b.newTaskFlag;
        clearTaskFlag = b.clearTaskFlag;
        showDefaultLoading = b.showDefaultLoading;
    }

    public static class Builder {
        private boolean goToMarketAppNotInstall = true;
        private boolean goToMarketAppVersionNotSupport = true;
        private boolean newTaskFlag;
        private boolean clearTaskFlag;
        private boolean showDefaultLoading;

        public Builder setGoToMargetAppNotInstall(boolean value) {
            goToMarketAppNotInstall = value;
            return this;
        }

        public Builder setGoToMargetAppVersionNotSupport(boolean value) {
            goToMarketAppVersionNotSupport = value;
            return this;
        }

        public Builder setSetNewTaskFlag(boolean value) {
            newTaskFlag = value;
            return this;
        }

        public Builder setSetClearTaskFlag(boolean value) {
            clearTaskFlag = value;
            return this;
        }

        public Builder setShowDefaultLoading(boolean value) {
            showDefaultLoading = value;
            return this;
        }

        public OpenSdkConfig build() {
            return new OpenSdkConfig(this);
        }
    }
}
