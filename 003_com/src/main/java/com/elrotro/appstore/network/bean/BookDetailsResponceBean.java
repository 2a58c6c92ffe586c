/*
 * A server reply that wraps one BookDetailsBean in info. It parcels the base fields first through
 * super and then info, and reads them back in the same order.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookDetailsResponceBean extends BResponceBean {
    private BookDetailsBean info;

    public BookDetailsBean getInfo() {
        return info;
    }

    public void setInfo(BookDetailsBean info) {
        this.info = info;
    }

    public BookDetailsResponceBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the class of info, and a null info is read back as null.
        dest.writeParcelable(this.info, 0);
    }

    protected BookDetailsResponceBean(Parcel in) {
        super(in);
        // The class loader of BookDetailsBean lets readParcelable find the class recorded by
        // writeParcelable.
        this.info = in.readParcelable(BookDetailsBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BookDetailsResponceBean> CREATOR = new Parcelable.Creator<BookDetailsResponceBean>() {
        @Override
        public BookDetailsResponceBean createFromParcel(Parcel source) {
            return new BookDetailsResponceBean(source);
        }

        @Override
        public BookDetailsResponceBean[] newArray(int size) {
            return new BookDetailsResponceBean[size];
        }
    };
}
