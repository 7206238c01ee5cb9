// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): an image to share, as bytes or as a path WeChat reads.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public boolean checkArgs() {
        boolean hasData = imageData != null && imageData.length > 0;
        boolean hasPath = imagePath != null && imagePath.length() > 0;
        return (hasData || hasPath) && (!hasData || imageData.length <= 10 * 1024 * 1024)
                && (!hasPath || imagePath.length() <= 10 * 1024);
    }
}
