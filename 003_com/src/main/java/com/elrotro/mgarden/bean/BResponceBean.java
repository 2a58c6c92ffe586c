package com.elrotro.mgarden.bean;

/**
 * Common part of every garden server reply: {@code result} (1 = success, -1 = log in again) and
 * {@code description}. Read by fastjson in the sync jobs and by Gson in BaseJsonCallback.
 */
public class BResponceBean {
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
