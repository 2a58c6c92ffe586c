package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of one book: cover, names, rating (0..5), description, free (1) or paid (0), the
 * version and package of its app, and the price.
 */
public class BookDetailsBean implements Parcelable {
    private String book_cover;
    private String book_name;
    private float grade;
    private String content;
    private int free;
    private int version;
    private String pkg_name;
    private float price;

    public String getBook_cover() {
        return book_cover;
    }

    public String getBook_name() {
        return book_name;
    }

    public float getGrade() {
        return grade;
    }

    public String getContent() {
        return content;
    }

    public int getFree() {
        return free;
    }

    public int getVersion() {
        return version;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public float getPrice() {
        return price;
    }

    public BookDetailsBean() {
    }

    protected BookDetailsBean(Parcel in) {
        this.book_cover = in.readString();
        this.book_name = in.readString();
        this.grade = in.readFloat();
        this.content = in.readString();
        this.free = in.readInt();
        this.version = in.readInt();
        this.pkg_name = in.readString();
        this.price = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.book_cover);
        dest.writeString(this.book_name);
        dest.writeFloat(this.grade);
        dest.writeString(this.content);
        dest.writeInt(this.free);
        dest.writeInt(this.version);
        dest.writeString(this.pkg_name);
        dest.writeFloat(this.price);
    }

    public static final Creator<BookDetailsBean> CREATOR = new Creator<BookDetailsBean>() {
        @Override
        public BookDetailsBean createFromParcel(Parcel source) {
            return new BookDetailsBean(source);
        }

        @Override
        public BookDetailsBean[] newArray(int size) {
            return new BookDetailsBean[size];
        }
    };
}
