// Stand-in for the Kwai open SDK (com.kwai): a request to publish one video.
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public final class SingleVideoPublish {
    private SingleVideoPublish() {
    }

    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public String getCommand() {
            return "single_video_publish";
        }
    }
}
