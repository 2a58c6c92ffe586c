package com.elrotro.mgarden.utils.netutils;

import java.util.List;

/**
 * The lesson and video catalogue as the server lists it (JSON names are the property names).
 */
public class ClassResult {

    /** One lesson of the list; its id is the last segment of pkg_name (l00ma013). The *_update flags say that a newer dex or zip is on the server. */
    public static class ClassInfo {
        private String pkg_name;
        private int is_pay;
        private String dex_url;
        private String dex_version;
        private int dex_update;
        private String zip_url;
        private String zip_version;
        private int zip_update;

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public String getDex_url() {
            return dex_url;
        }

        public void setDex_url(String dex_url) {
            this.dex_url = dex_url;
        }

        public String getDex_version() {
            return dex_version;
        }

        public void setDex_version(String dex_version) {
            this.dex_version = dex_version;
        }

        public int getDex_update() {
            return dex_update;
        }

        public void setDex_update(int dex_update) {
            this.dex_update = dex_update;
        }

        public String getZip_url() {
            return zip_url;
        }

        public void setZip_url(String zip_url) {
            this.zip_url = zip_url;
        }

        public String getZip_version() {
            return zip_version;
        }

        public void setZip_version(String zip_version) {
            this.zip_version = zip_version;
        }

        public int getZip_update() {
            return zip_update;
        }

        public void setZip_update(int zip_update) {
            this.zip_update = zip_update;
        }
    }

    /** One video of the list, with its cover image. */
    public static class VideoInfo {
        private String pkg_name;
        private String url;
        private String class_cover;
        private int is_pay;
        private int version;
        private int update;

        public String getPkg_name() {
            return pkg_name;
        }

        public void setPkg_name(String pkg_name) {
            this.pkg_name = pkg_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getClass_cover() {
            return class_cover;
        }

        public void setClass_cover(String class_cover) {
            this.class_cover = class_cover;
        }

        public int getIs_pay() {
            return is_pay;
        }

        public void setIs_pay(int is_pay) {
            this.is_pay = is_pay;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }
    }

    /** The shared lesson package ("common"): its dex and zip. */
    public static class CommonInfo {
        private String dex_url;
        private String dex_version;
        private int dex_update;
        private String zip_url;
        private String zip_version;
        private int zip_update;

        public String getDex_url() {
            return dex_url;
        }

        public void setDex_url(String dex_url) {
            this.dex_url = dex_url;
        }

        public String getDex_version() {
            return dex_version;
        }

        public void setDex_version(String dex_version) {
            this.dex_version = dex_version;
        }

        public int getDex_update() {
            return dex_update;
        }

        public void setDex_update(int dex_update) {
            this.dex_update = dex_update;
        }

        public String getZip_url() {
            return zip_url;
        }

        public void setZip_url(String zip_url) {
            this.zip_url = zip_url;
        }

        public String getZip_version() {
            return zip_version;
        }

        public void setZip_version(String zip_version) {
            this.zip_version = zip_version;
        }

        public int getZip_update() {
            return zip_update;
        }

        public void setZip_update(int zip_update) {
            this.zip_update = zip_update;
        }
    }

    /** Paging of a list reply. */
    public static class PageInfo {
        private boolean hasNextPage;
        private int currentPage;

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }
    }

    /** Reply of the lesson list: a page of lessons, the common package and the lock bits. */
    public static class ClassListResult extends NetResult {
        private List<ClassInfo> list;
        private PageInfo page;
        private List<CommonInfo> common;
        private String classLockInfo;

        public List<ClassInfo> getList() {
            return list;
        }

        public void setList(List<ClassInfo> list) {
            this.list = list;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }

        public List<CommonInfo> getCommon() {
            return common;
        }

        public void setCommon(List<CommonInfo> common) {
            this.common = common;
        }

        public String getClassLockInfo() {
            return classLockInfo;
        }

        public void setClassLockInfo(String classLockInfo) {
            this.classLockInfo = classLockInfo;
        }
    }

    /** Reply of the video list: a page of videos. */
    public static class VideoListResult extends NetResult {
        private List<VideoInfo> list;
        private PageInfo page;

        public List<VideoInfo> getList() {
            return list;
        }

        public void setList(List<VideoInfo> list) {
            this.list = list;
        }

        public PageInfo getPage() {
            return page;
        }

        public void setPage(PageInfo page) {
            this.page = page;
        }
    }
}
