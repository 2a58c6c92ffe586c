package com.elrotro.mgarden.bean;

/** Reply of the portrait upload: the URL of the stored avatar. */
public class AvatarBean extends BResponceBean {
    private String headPortraitUrl;

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }
}
