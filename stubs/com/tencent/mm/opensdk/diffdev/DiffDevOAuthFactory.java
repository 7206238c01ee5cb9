// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat's QR-code server is not here:
// auth() keeps each request (appId, scope, noncestr, timestamp, signature) in requests and its
// listener in listeners; the server's events (QR image, scanned, finished) are the listeners'
// own callbacks, called by whoever plays the server.
package com.tencent.mm.opensdk.diffdev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiffDevOAuthFactory {
    private static final OAuth INSTANCE = new OAuth();

    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return INSTANCE;
    }

    public static final class OAuth implements IDiffDevOAuth {
        public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
        public final List<OAuthListener> listeners = Collections.synchronizedList(new ArrayList<OAuthListener>());

        @Override
        public boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener) {
            if (appId == null || appId.isEmpty() || signature == null || signature.isEmpty() || listener == null) {
                return false;
            }
            requests.add(new String[] {appId, scope, noncestr, timestamp, signature});
            listeners.add(listener);
            return true;
        }

        @Override
        public void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public boolean detach() {
            listeners.clear();
            return true;
        }
    }
}
