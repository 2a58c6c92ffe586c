package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the APK of a book is downloaded from.
 */
public class DownloadInfoBean implements Parcelable {
    private String apk_url;

    public String getApk_url() {
        return apk_url;
    }

    public DownloadInfoBean() {
    }

    protected DownloadInfoBean(Parcel in) {
        this.apk_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apk_url);
    }

    public static final Creator<DownloadInfoBean> CREATOR = new Creator<DownloadInfoBean>() {
        @Override
        public DownloadInfoBean createFromParcel(Parcel source) {
            return new DownloadInfoBean(source);
        }

        @Override
        public DownloadInfoBean[] newArray(int size) {
            return new DownloadInfoBean[size];
        }
    };
}
