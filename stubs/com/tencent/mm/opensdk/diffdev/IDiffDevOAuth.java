// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): QR-code sign-in on another device.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener);

    void removeAllListeners();

    boolean detach();
}
