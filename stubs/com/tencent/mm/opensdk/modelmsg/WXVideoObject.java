// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a video (by URL) to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public int type() {
        return TYPE_VIDEO;
    }

    @Override
    public boolean checkArgs() {
        // The OpenSDK also accepts videoLowBandUrl instead.
        return videoUrl != null && videoUrl.length() > 0 && videoUrl.length() <= 10 * 1024;
    }
}
