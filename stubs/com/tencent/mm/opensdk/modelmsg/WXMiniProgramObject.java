// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a mini program card to share, with a web page as fallback.
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;

    @Override
    public int type() {
        return TYPE_MINIPROGRAM;
    }

    @Override
    public boolean checkArgs() {
        return userName != null && userName.length() > 0 && webpageUrl != null && webpageUrl.length() > 0;
    }
}
