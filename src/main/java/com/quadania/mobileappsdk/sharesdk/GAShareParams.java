/*
 * Adds Parcel support to the share parameters held by InnerShareParams so they can be passed
 * between Android components. writeToParcel writes the text fields, the extra map and the media
 * type code, then one media payload chosen by that code. The parcel constructor, reached through
 * CREATOR, reads them back in the same order and fills the matching field.
 */
package com.quadania.mobileappsdk.sharesdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.File;
import java.util.HashMap;

/**
 * The type GA share params.
 */
@Keep
public class GAShareParams extends InnerShareParams {

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel hands off to the
     * protected constructor, and newArray only allocates an empty array.
     */
    public static final Creator<GAShareParams> CREATOR = new Creator<GAShareParams>() {
        @Override
        public GAShareParams createFromParcel(Parcel in) {
            return new GAShareParams(in);
        }

        @Override
        public GAShareParams[] newArray(int size) {
            return new GAShareParams[size];
        }
    };

    /**
     * Instantiates a new GA share params.
     */
    public GAShareParams() {
    }

    /**
     * Instantiates a new GA share params from a parcel.
     *
     * @param in the parcel to read from
     */
    protected GAShareParams(Parcel in) {
        // Reads must follow the exact order of writeToParcel; swapping two lines here without the
        // same change there shifts every later value.
        title = in.readString();
        text = in.readString();
        targetUrl = in.readString();
        videoUrl = in.readString();
        more = (HashMap<String, Object>)in.readSerializable();

        // The code decides which single payload follows; for -1, the default when setObjMedia
        // never got a known type, nothing more is read.
        objMediaType = in.readInt();
        if (objMediaType == MediaType.TYPE_BITMAP) {
            bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        } else if (objMediaType == MediaType.TYPE_FILE) {
            file = (File)in.readSerializable();
        } else if (objMediaType == MediaType.TYPE_NET_IMGURL) {
            netImgUrl = in.readString();
        } else if (objMediaType == MediaType.TYPE_RES_ID) {
            resId = in.readInt();
        } else if (objMediaType == MediaType.TYPE_IMG_LIST) {
            // Pairs with writeStringList in writeToParcel
            imgList = in.createStringArrayList();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeString(this.targetUrl);
        parcel.writeString(this.videoUrl);
        parcel.writeSerializable(this.more);
        parcel.writeInt(objMediaType);

        // At most one payload is written, and only when its field holds a value: a non-null
        // bitmap, file or list, a non-empty URL, or a resId other than -1.
        if (bitmap != null && objMediaType == MediaType.TYPE_BITMAP) {
            parcel.writeParcelable(bitmap, i);
        } else if (file != null && objMediaType == MediaType.TYPE_FILE) {
            parcel.writeSerializable(file);
        } else if (!TextUtils.isEmpty(netImgUrl) && objMediaType == MediaType.TYPE_NET_IMGURL) {
            parcel.writeString(netImgUrl);
        } else if ((resId != -1) && objMediaType == MediaType.TYPE_RES_ID) {
            parcel.writeInt(resId);
        } else if ((imgList != null) && objMediaType == MediaType.TYPE_IMG_LIST) {
            parcel.writeStringList(imgList);
        }
    }
}
