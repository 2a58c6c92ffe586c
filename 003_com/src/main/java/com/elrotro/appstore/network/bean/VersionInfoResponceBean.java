/*
 * A server reply that wraps one VersionInfoBean in info. It parcels the base fields first through
 * super and then info, and the Parcel constructor reads them in the same order.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfoResponceBean extends BResponceBean {
    private VersionInfoBean info;

    public VersionInfoBean getInfo() {
        return info;
    }

    public void setInfo(VersionInfoBean info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class of info, and a null info is read back as null.
        dest.writeParcelable(this.info, 0);
    }

    public VersionInfoResponceBean() {
    }

    protected VersionInfoResponceBean(Parcel in) {
        super(in);
        // VersionInfoBean's class loader resolves the class recorded by writeParcelable.
        this.info = in.readParcelable(VersionInfoBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<VersionInfoResponceBean> CREATOR = new Parcelable.Creator<VersionInfoResponceBean>() {
        @Override
        public VersionInfoResponceBean createFromParcel(Parcel source) {
            return new VersionInfoResponceBean(source);
        }

        @Override
        public VersionInfoResponceBean[] newArray(int size) {
            return new VersionInfoResponceBean[size];
        }
    };
}
