package com.elrotro.appstore.network.bean;

import java.util.List;

/**
 * The apps of the "more" tab.
 */
public class StoreResponceBean extends BResponceBean {
    private List<StoreBean> list;

    public List<StoreBean> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
