// Stand-in for the Kwai auth SDK (com.kwai.auth). sendRequest hands the request to the first
// installed Kwai app of its platforms and keeps it in requests; with none installed it answers
// onFailed with ERR_NOT_INSTALLED. The app's answer reaches the request's listener through
// onAuthResult(code) (a code, or null when the user cancelled), where the real SDK's own callback
// screen hands it over.
package com.kwai.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KwaiAuthAPI {
    public static final int ERR_NOT_INSTALLED = -1005;
    private static KwaiAuthAPI instance;

    /** Every request handed to a Kwai app, in order. */
    public final List<KwaiAuthRequest> requests = Collections.synchronizedList(new ArrayList<KwaiAuthRequest>());
    private ILoginListener pendingListener;

    private KwaiAuthAPI() {
    }

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new KwaiAuthAPI();
        }
    }

    public static KwaiAuthAPI getInstance() {
        if (instance == null) {
            throw new IllegalStateException("KwaiAuthAPI.init was not called");
        }
        return instance;
    }

    public boolean sendRequest(Activity activity, KwaiAuthRequest request, ILoginListener listener) {
        String pkg = KwaiPlatformUtil.getPackageName(activity, request.platformArray);
        if (pkg == null) {
            listener.onFailed(request.state, ERR_NOT_INSTALLED, "kwai app is not installed");
            return false;
        }
        requests.add(request);
        pendingListener = listener;
        activity.startActivity(new Intent(pkg + ".auth").setPackage(pkg)
                .putExtra("state", request.state).putExtra("auth_mode", request.authMode));
        return true;
    }

    /** The Kwai app's answer to the pending request: its code, or null when the user cancelled. */
    public void onAuthResult(String code) {
        ILoginListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (code == null) {
            listener.onCancel();
        } else {
            listener.onSuccess(new InternalResponse(code));
        }
    }
}
