/*
 * A server reply that wraps one GuideADBean in info and parcels it after the base fields. toString
 * puts info before the base class's own text for logging.
 */
package com.elrotro.appstore.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideADResponceBean extends BResponceBean {
    private GuideADBean info;

    public GuideADBean getInfo() {
        return info;
    }

    public void setInfo(GuideADBean info) {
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

    public GuideADResponceBean() {
    }

    protected GuideADResponceBean(Parcel in) {
        super(in);
        // GuideADBean's class loader resolves the class recorded when writing.
        this.info = in.readParcelable(GuideADBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GuideADResponceBean> CREATOR = new Parcelable.Creator<GuideADResponceBean>() {
        @Override
        public GuideADResponceBean createFromParcel(Parcel source) {
            return new GuideADResponceBean(source);
        }

        @Override
        public GuideADResponceBean[] newArray(int size) {
            return new GuideADResponceBean[size];
        }
    };

    @Override
    public String toString() {
        // For example, "GuideADResponceBean{info=…} " followed by the base class's string.
        return "GuideADResponceBean{" +
                "info=" + info +
                "} " + super.toString();
    }
}
