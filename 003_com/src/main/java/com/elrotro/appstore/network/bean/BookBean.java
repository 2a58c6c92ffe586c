package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One course book of the book list.
 */
public class BookBean implements Parcelable {
    private String book_id;
    private String apk_name;
    private String book_cover;

    public String getBook_id() {
        return book_id;
    }

    public String getApk_name() {
        return apk_name;
    }

    public String getBook_cover() {
        return book_cover;
    }

    public BookBean() {
    }

    protected BookBean(Parcel in) {
        this.book_id = in.readString();
        this.apk_name = in.readString();
        this.book_cover = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.book_id);
        dest.writeString(this.apk_name);
        dest.writeString(this.book_cover);
    }

    public static final Creator<BookBean> CREATOR = new Creator<BookBean>() {
        @Override
        public BookBean createFromParcel(Parcel source) {
            return new BookBean(source);
        }

        @Override
        public BookBean[] newArray(int size) {
            return new BookBean[size];
        }
    };
}
