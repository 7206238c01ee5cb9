// Stand-in for the Weibo SDK (com.sina.weibo.sdk): everything one post carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MultiImageObject multiImageObject;
    public BaseMediaObject mediaObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;
}
