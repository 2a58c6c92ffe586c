package com.elrotro.appstore.network.bean;

import android.os.Parcel;

import java.util.List;

/**
 * Banner pages: each one an image and the page it links to, in the shape of the start-screen ad.
 */
public class BannerListResponceBean extends BResponceBean {
    private List<GuideADBean> banner_list;

    public List<GuideADBean> getBanner_list() {
        return banner_list;
    }

    public BannerListResponceBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.banner_list);
    }
}
