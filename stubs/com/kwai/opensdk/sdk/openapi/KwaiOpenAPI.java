// Stand-in for the Kwai open SDK (com.kwai). sendReq hands the request to the first installed
// Kwai app of its platforms (KwaiPlatformUtil), keeping it in requests; with none installed it
// opens the store page when the config says so and returns false. A Kwai app's answer reaches the
// listeners of every API object through dispatch(BaseResp), where the real SDK's own callback
// screen hands it over.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    /** Every request handed to a Kwai app, in order. */
    public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static final List<KwaiOpenAPI> apis = Collections.synchronizedList(new ArrayList<KwaiOpenAPI>());

    private final String sessionId = UUID.randomUUID().toString();
    private final List<IKwaiAPIEventListener> listeners = new ArrayList<>();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context) {
        apis.add(this);
    }

    /** A Kwai app's answer, to every listener. */
    public static void dispatch(BaseResp resp) {
        for (KwaiOpenAPI api : new ArrayList<>(apis)) {
            for (IKwaiAPIEventListener listener : new ArrayList<>(api.listeners)) {
                listener.onRespResult(resp);
            }
        }
    }

    @Override
    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean sendReq(BaseReq req, Activity activity) {
        String pkg = KwaiPlatformUtil.getPackageNameByReq(activity, req);
        Intent intent;
        if (pkg == null) {
            String first = req.getPlatformArray() == null || req.getPlatformArray().length == 0 ? null
                    : KwaiPlatformUtil.packageOf(req.getPlatformArray()[0]);
            if (!config.goToMarketAppNotInstall || first == null) {
                return false;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + first));
        } else {
            requests.add(req);
            intent = new Intent(pkg + "." + req.getCommand()).setPackage(pkg)
                    .putExtra("session_id", req.sessionId).putExtra("transaction", req.transaction);
        }
        int flags = (config.newTaskFlag ? Intent.FLAG_ACTIVITY_NEW_TASK : 0) | (config.clearTaskFlag ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0);
        activity.startActivity(intent.addFlags(flags));
        return pkg != null;
    }

    @Override
    public boolean isAppSupportUri(Context context, BaseReq req) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && KwaiPlatformUtil.getPackageNameByReq(context, req) != null;
    }
}
