// Stand-in for the Douyin open SDK (com.bytedance.sdk.open): share request (type 3) and answer (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public final class Share {
    private Share() {
    }

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;
        public String mState;

        @Override
        public int getType() {
            return 3;
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
