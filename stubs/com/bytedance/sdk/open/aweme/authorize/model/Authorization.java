// Stand-in for the Douyin open SDK (com.bytedance.sdk.open): sign-in request (type 1) and answer (type 2).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Authorization {
    private Authorization() {
    }

    public static class Request extends BaseReq {
        public String scope;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return 2;
        }
    }
}
