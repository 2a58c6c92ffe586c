package com.elrotro.net.share;

/**
 * The share service's answer to a share request.
 */
public class ShareBean {
    private String orderId;
    private String shareType;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }
}
