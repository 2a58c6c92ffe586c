/*
 * A paged server reply with the current page number and a list of BookBean. Parcel order is the
 * BResponceBean fields, then currentPage, then the list, and the Parcel constructor must read them
 * in that order.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BookResponceBean extends BResponceBean {
    private int currentPage;
    private List<BookBean> book_list;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<BookBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<BookBean> book_list) {
        this.book_list = book_list;
    }

    public BookResponceBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.currentPage);
        // A null list is written as a marker and is read back as null.
        dest.writeTypedList(this.book_list);
    }

    protected BookResponceBean(Parcel in) {
        super(in);
        // Must come before the list because writeToParcel wrote currentPage first.
        this.currentPage = in.readInt();
        this.book_list = in.createTypedArrayList(BookBean.CREATOR);
    }

    public static final Parcelable.Creator<BookResponceBean> CREATOR = new Parcelable.Creator<BookResponceBean>() {
        @Override
        public BookResponceBean createFromParcel(Parcel source) {
            return new BookResponceBean(source);
        }

        @Override
        public BookResponceBean[] newArray(int size) {
            return new BookResponceBean[size];
        }
    };
}
