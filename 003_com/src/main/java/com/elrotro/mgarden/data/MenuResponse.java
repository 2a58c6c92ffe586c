package com.elrotro.mgarden.data;

import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.List;

/**
 * Reply of elrotro_market/userAction_getDestopMenu.do: the desktop menu icons.
 */
public class MenuResponse extends NetResult {
    private List<Menu> list;

    public List<Menu> getList() {
        return list;
    }

    public void setList(List<Menu> list) {
        this.list = list;
    }

    /** One menu icon; two are equal when their ids are. */
    public static class Menu {
        private long id;
        private int isShow;
        private String iconUrl;
        private String iconSavePath;
        private String clickUrl;
        private float positionX;
        private float positionY;
        private int positionType;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getIconSavePath() {
            return iconSavePath;
        }

        public void setIconSavePath(String iconSavePath) {
            this.iconSavePath = iconSavePath;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public float getPositionX() {
            return positionX;
        }

        public void setPositionX(float positionX) {
            this.positionX = positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public void setPositionY(float positionY) {
            this.positionY = positionY;
        }

        public int getPositionType() {
            return positionType;
        }

        public void setPositionType(int positionType) {
            this.positionType = positionType;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Menu && ((Menu) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
