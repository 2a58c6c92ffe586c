/*
 * A server reply that carries a list of ApkBean under book_list. It is also parcelable: the
 * BResponceBean fields are written first through super, then the list. The Parcel constructor
 * reads them back in the same order.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApkListResponceBean extends BResponceBean {

    private List<ApkBean> book_list; //视频游戏数据

    public List<ApkBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<ApkBean> book_list) {
        this.book_list = book_list;
    }

    public ApkListResponceBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a marker and is read back as null, not as an empty list.
        dest.writeTypedList(this.book_list);
    }

    protected ApkListResponceBean(Parcel in) {
        super(in);
        // ApkBean.CREATOR rebuilds each element from the parcel.
        this.book_list = in.createTypedArrayList(ApkBean.CREATOR);
    }

    public static final Parcelable.Creator<ApkListResponceBean> CREATOR = new Parcelable.Creator<ApkListResponceBean>() {
        @Override
        public ApkListResponceBean createFromParcel(Parcel source) {
            return new ApkListResponceBean(source);
        }

        @Override
        public ApkListResponceBean[] newArray(int size) {
            return new ApkListResponceBean[size];
        }
    };
}
