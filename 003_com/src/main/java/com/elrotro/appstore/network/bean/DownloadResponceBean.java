/*
 * A server reply that wraps one DownloadInfoBean in info. It parcels the base fields through
 * super, then info, and reads them back in that order.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadResponceBean extends BResponceBean {
    private DownloadInfoBean info;

    public DownloadInfoBean getInfo() {
        return info;
    }

    public void setInfo(DownloadInfoBean info) {
        this.info = info;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class of info too, and a null info is read back as null.
        dest.writeParcelable(this.info, 0);
    }

    public DownloadResponceBean() {
    }

    protected DownloadResponceBean(Parcel in) {
        super(in);
        // DownloadInfoBean's class loader resolves the class name recorded by writeParcelable.
        this.info = in.readParcelable(DownloadInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<DownloadResponceBean> CREATOR = new Parcelable.Creator<DownloadResponceBean>() {
        @Override
        public DownloadResponceBean createFromParcel(Parcel source) {
            return new DownloadResponceBean(source);
        }

        @Override
        public DownloadResponceBean[] newArray(int size) {
            return new DownloadResponceBean[size];
        }
    };
}
