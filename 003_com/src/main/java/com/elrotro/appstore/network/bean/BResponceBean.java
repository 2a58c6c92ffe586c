package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of every store response: {@code result} (1 = success) and {@code description}.
 */
public abstract class BResponceBean implements Parcelable {
    private int result;
    private String description;

    public BResponceBean() {
    }

    protected BResponceBean(Parcel in) {
        this.result = in.readInt();
        this.description = in.readString();
    }

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.description);
    }

    @Override
    public String toString() {
        return "BResponceBean{result=" + result + ", description='" + description + "'}";
    }
}
