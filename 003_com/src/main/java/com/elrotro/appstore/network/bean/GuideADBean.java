package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One advertisement (the start-screen ad, and each banner page): its image, the page it links to
 * and when it is shown (epoch milliseconds).
 */
public class GuideADBean implements Parcelable {
    private String id;
    private String img_url;
    private String ad_url;
    private long start_time;
    private long end_time;

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public GuideADBean() {
    }

    protected GuideADBean(Parcel in) {
        this.id = in.readString();
        this.img_url = in.readString();
        this.ad_url = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.img_url);
        dest.writeString(this.ad_url);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
    }

    public static final Creator<GuideADBean> CREATOR = new Creator<GuideADBean>() {
        @Override
        public GuideADBean createFromParcel(Parcel source) {
            return new GuideADBean(source);
        }

        @Override
        public GuideADBean[] newArray(int size) {
            return new GuideADBean[size];
        }
    };

    @Override
    public String toString() {
        return "GuideADBean{id='" + id + "', img_url='" + img_url + "', ad_url='" + ad_url
                + "', start_time=" + start_time + ", end_time=" + end_time + "}";
    }
}
