/*
 * Carries five dialog texts, each starting from a built-in default, and makes them Parcelable for
 * the Intent. Writing and reading follow one fixed order: deniedMessage, deniedCloseBtn,
 * deniedSettingBtn, rationalMessage, rationalBtn. Changing one order without the other would shift
 * every text into the wrong field. There are no setters, so an instance holds either the defaults
 * or the values read from a parcel.
 */
package com.quadania.mobileappsdk.datasdk.permissionservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * PermissionActivity 对话框的文字，随 Intent 传入（OPTION_KEY）。
 */
public class PermissionOptions implements Parcelable {
    private CharSequence deniedMessage = "权限被拒绝，部分功能将无法使用，请到设置中开启权限";
    private CharSequence deniedCloseBtn = "关闭";
    private CharSequence deniedSettingBtn = "去设置";
    private CharSequence rationalMessage = "需要以下权限才能继续，请允许";
    private CharSequence rationalBtn = "确定";

    public PermissionOptions() {
    }

    protected PermissionOptions(Parcel in) {
        // TextUtils parcel handling keeps parcelable spans on CharSequence values, so styled text
        // survives the trip, and a null that was written comes back as null.
        deniedMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        deniedCloseBtn = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        deniedSettingBtn = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        rationalMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        rationalBtn = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    public static final Creator<PermissionOptions> CREATOR = new Creator<PermissionOptions>() {
        @Override
        public PermissionOptions createFromParcel(Parcel in) {
            return new PermissionOptions(in);
        }

        @Override
        public PermissionOptions[] newArray(int size) {
            return new PermissionOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(deniedMessage, dest, flags);
        TextUtils.writeToParcel(deniedCloseBtn, dest, flags);
        TextUtils.writeToParcel(deniedSettingBtn, dest, flags);
        TextUtils.writeToParcel(rationalMessage, dest, flags);
        TextUtils.writeToParcel(rationalBtn, dest, flags);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so the contents flag is 0.
        return 0;
    }

    public CharSequence getDeniedMessage() {
        return deniedMessage;
    }

    public CharSequence getDeniedCloseBtn() {
        return deniedCloseBtn;
    }

    public CharSequence getDeniedSettingBtn() {
        return deniedSettingBtn;
    }

    public CharSequence getRationalMessage() {
        return rationalMessage;
    }

    public CharSequence getRationalBtn() {
        return rationalBtn;
    }
}
