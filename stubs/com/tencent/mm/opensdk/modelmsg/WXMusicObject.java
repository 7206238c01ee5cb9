// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): music (by URL) to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;

    @Override
    public int type() {
        return TYPE_MUSIC;
    }

    @Override
    public boolean checkArgs() {
        // The OpenSDK also accepts musicLowBandUrl instead.
        return musicUrl != null && musicUrl.length() > 0 && musicUrl.length() <= 10 * 1024;
    }
}
