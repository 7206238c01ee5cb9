// Stand-in for the Weibo SDK (com.sina.weibo.sdk): several images of a post, by URI.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
