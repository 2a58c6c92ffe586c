package com.elrotro.mgarden.utils.netutils;

/**
 * The reply every server call gets: result 1 is success, -1 an expired login, anything else a
 * refusal that description explains. Replies with data extend it.
 */
public class NetResult {
    public static final int SUCCESS = 1;
    public static final int LOGIN_EXPIRED = -1;

    private int result;
    private String description;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
