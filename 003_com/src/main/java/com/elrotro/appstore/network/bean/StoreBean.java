package com.elrotro.appstore.network.bean;

/**
 * One app of the "more" list, downloaded straight from {@code url}.
 */
public class StoreBean {
    private String name;
    private String content;
    private String img_url;
    private String pkg_name;
    private int version;
    private String url;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
