package com.elrotro.mgarden.utils.netutils;

import java.util.List;
import java.util.Map;

/** The replies of the account calls (AccountApi). */
public class UserResult {

    /** Login: the user, the rank lists the platform merges and the study levels. */
    public static class LoginResult extends NetResult {
        private UserInfo info;
        private List<Map<String, String>> ch;
        private List<Map<String, String>> cls;
        private List<Map<String, String>> level;

        public UserInfo getInfo() {
            return info;
        }

        public void setInfo(UserInfo info) {
            this.info = info;
        }

        public List<Map<String, String>> getCh() {
            return ch;
        }

        public void setCh(List<Map<String, String>> ch) {
            this.ch = ch;
        }

        public List<Map<String, String>> getCls() {
            return cls;
        }

        public void setCls(List<Map<String, String>> cls) {
            this.cls = cls;
        }

        /** Maps with class_type and level (LevelManager.saveLevels). */
        public List<Map<String, String>> getLevel() {
            return level;
        }

        public void setLevel(List<Map<String, String>> level) {
            this.level = level;
        }
    }

    public static class RegisterResult extends NetResult {
    }

    public static class UpdateInfoResult extends NetResult {
        private UserInfo info;

        public UserInfo getInfo() {
            return info;
        }

        public void setInfo(UserInfo info) {
            this.info = info;
        }
    }
}
