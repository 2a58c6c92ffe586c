package com.elrotro.media.network.bean;

import com.elrotro.media.Track;

import java.util.List;

/**
 * Reply of the story-list request: result 1 = ok, -1 = token expired (the list logs out).
 */
public class TrackListBean {
    private int result;
    private String description;
    private List<Track> list;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<Track> getList() { return list; }
    public void setList(List<Track> list) { this.list = list; }
}
