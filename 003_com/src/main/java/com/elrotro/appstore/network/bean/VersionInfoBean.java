package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest version code of this app and the URL of its APK.
 */
public class VersionInfoBean implements Parcelable {
    private int version;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public VersionInfoBean() {
    }

    protected VersionInfoBean(Parcel in) {
        this.version = in.readInt();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeString(this.url);
    }

    public static final Creator<VersionInfoBean> CREATOR = new Creator<VersionInfoBean>() {
        @Override
        public VersionInfoBean createFromParcel(Parcel source) {
            return new VersionInfoBean(source);
        }

        @Override
        public VersionInfoBean[] newArray(int size) {
            return new VersionInfoBean[size];
        }
    };
}
