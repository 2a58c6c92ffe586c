package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.List;

/**
 * Reply of myt_file/gameAction_adScreen.do: the popup banner ads.
 */
public class PopupADResponse extends NetResult {
    private List<PopupADInfo> banner_list;

    public List<PopupADInfo> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(List<PopupADInfo> banner_list) {
        this.banner_list = banner_list;
    }

    /** One popup ad, shown every interval_time minutes; localPath is its downloaded image. */
    public static class PopupADInfo {
        private long id;
        private String uid;
        private String img_url;
        private String ad_url;
        private String localPath;
        private int status;
        private long start_time;
        private long end_time;
        private long interval_time;
        private int open_mode;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getAd_url() {
            return ad_url;
        }

        public void setAd_url(String ad_url) {
            this.ad_url = ad_url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getStart_time() {
            return start_time;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public long getInterval_time() {
            return interval_time;
        }

        public void setInterval_time(long interval_time) {
            this.interval_time = interval_time;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public void setOpen_mode(int open_mode) {
            this.open_mode = open_mode;
        }
    }
}
