package com.elrotro.mgarden.utils.netutils;

/** The garden's version check (VersionUpdateDialog). */
public class AppAction {

    static {
        NetClient.replyTypes.put(ServerSetting.CHECK_VERSION, AppResult.class);
    }

    public static void execute(NetClient.NetCallback callback) {
        NetClient.post(ServerSetting.CHECK_VERSION, null, callback);
    }

    /** forceUpdate: 1 the update is forced, -1 it is never offered unasked. */
    public static class AppResult extends NetResult {
        private int version;
        private int forceUpdate;
        private String content;
        private String url;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
