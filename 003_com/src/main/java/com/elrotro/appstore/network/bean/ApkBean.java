/*
 * A parcelable record of one downloadable item: ids, cover addresses, names, package and APK
 * names, version, free flag and price. writeToParcel and the Parcel constructor must keep the same
 * order (six strings, then two ints, then a float), because a Parcel is read back by position. A
 * mismatch would put values into the wrong fields. ApkListResponceBean rebuilds lists of these
 * through CREATOR.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkBean implements Parcelable {

    private String book_id;  //视频游戏ID
    private String apk_cover;  //视频游戏APK封面
    private String book_cover;//视频游戏封面
    private String book_name; //视频游戏名
    private String pkg_name;//视频游戏包名
    private String apk_name;//视频游戏APK名
    private int version; //游戏版本
    private int free;
    private float price; //收费价格

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getBook_cover() {
        return book_cover;
    }

    public void setBook_cover(String book_cover) {
        this.book_cover = book_cover;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getApk_cover() {
        return apk_cover;
    }

    public void setApk_cover(String apk_cover) {
        this.apk_cover = apk_cover;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public ApkBean() {
    }

    /**
     * Hashes by book_id alone, so two beans with the same id share a hash; a bean whose book_id is
     * null cannot be hashed.
     */
    @Override
    public int hashCode() {
        return book_id.hashCode();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order the protected constructor below expects.
        dest.writeString(this.book_id);
        dest.writeString(this.apk_cover);
        dest.writeString(this.book_cover);
        dest.writeString(this.book_name);
        dest.writeString(this.pkg_name);
        dest.writeString(this.apk_name);
        dest.writeInt(this.version);
        dest.writeInt(this.free);
        dest.writeFloat(this.price);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected ApkBean(Parcel in) {
        this.book_id = in.readString();
        this.apk_cover = in.readString();
        this.book_cover = in.readString();
        this.book_name = in.readString();
        this.pkg_name = in.readString();
        this.apk_name = in.readString();
        this.version = in.readInt();
        this.free = in.readInt();
        this.price = in.readFloat();
    }

    /**
     * Used by Parcel readers such as createTypedArrayList to rebuild single beans and arrays.
     */
    public static final Parcelable.Creator<ApkBean> CREATOR = new Parcelable.Creator<ApkBean>() {
        @Override
        public ApkBean createFromParcel(Parcel source) {
            return new ApkBean(source);
        }

        @Override
        public ApkBean[] newArray(int size) {
            return new ApkBean[size];
        }
    };
}
