// Stand-in for the Kwai open SDK (com.kwai): the app's handle on the Kwai apps.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

public interface IKwaiOpenAPI {
    void addKwaiAPIEventListerer(IKwaiAPIEventListener listener);

    void setOpenSdkConfig(OpenSdkConfig config);

    String getOpenAPISessionId();

    boolean sendReq(BaseReq req, Activity activity);

    boolean isAppSupportUri(Context context, BaseReq req);
}
