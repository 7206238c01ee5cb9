// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the message a share sends, around one media object.
package com.tencent.mm.opensdk.modelmsg;

/**
 * Has no checkArgs, while the OpenSDK's caps the size of title, description and thumbnail.
 */
public class WXMediaMessage {
    /** Media object kinds, as getType() reports them. */
    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_MUSIC = 3;
        int TYPE_VIDEO = 4;
        int TYPE_URL = 5;
        int TYPE_MINIPROGRAM = 36;

        int type();

        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String mediaTagName;
    public String messageAction;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The media object's kind, 0 without one. */
    public final int getType() {
        return mediaObject == null ? 0 : mediaObject.type();
    }
}
