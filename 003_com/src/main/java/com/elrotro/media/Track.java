package com.elrotro.media;

/**
 * One story of a season list, as the story-list server sends it (parsed by fastjson through the
 * setters). downloadSavePath and isDownload are local only: they are set from the story provider.
 */
public class Track {
    private String id;
    private String name;
    private String description;
    private int is_pay;
    private String class_id;
    private String url;
    private String lessions;
    private String class_cover;
    private String class_name;
    private int update;
    private String update_time;
    private String pkg_name;
    private String play_type;
    private int version;
    private String downloadSavePath;
    private int isDownload;

    public Track() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getIs_pay() { return is_pay; }
    public void setIs_pay(int is_pay) { this.is_pay = is_pay; }
    public String getClass_id() { return class_id; }
    public void setClass_id(String class_id) { this.class_id = class_id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLessions() { return lessions; }
    public void setLessions(String lessions) { this.lessions = lessions; }
    public String getClass_cover() { return class_cover; }
    public void setClass_cover(String class_cover) { this.class_cover = class_cover; }
    public String getClass_name() { return class_name; }
    public void setClass_name(String class_name) { this.class_name = class_name; }
    public int getUpdate() { return update; }
    public void setUpdate(int update) { this.update = update; }
    public String getUpdate_time() { return update_time; }
    public void setUpdate_time(String update_time) { this.update_time = update_time; }
    public String getPkg_name() { return pkg_name; }
    public void setPkg_name(String pkg_name) { this.pkg_name = pkg_name; }
    public String getPlay_type() { return play_type; }
    public void setPlay_type(String play_type) { this.play_type = play_type; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getDownloadSavePath() { return downloadSavePath; }
    public void setDownloadSavePath(String downloadSavePath) { this.downloadSavePath = downloadSavePath; }
    public void setIsDownload(int isDownload) { this.isDownload = isDownload; }
}
