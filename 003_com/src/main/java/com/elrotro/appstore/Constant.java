/*
 * Holds the shared constants: product type codes sent to the server, preference keys for the
 * self-update flow, the success code of server replies and the request URLs. TYPE_ID is the only
 * mutable value. It starts as TYPE_MA and StoreApplication replaces it at startup from the
 * manifest meta-data. It is then sent with the update check and used to pick the first tab's icon.
 */
package com.elrotro.appstore;

public class Constant {
    public static final String TYPE_MA = "10001";
    public static final String TYPE_RZ = "10002";
    public static final String TYPE_EN = "10003";
    public static final String TYPE_LO = "10004";

    public static final String SHARD_PREFERENCE_NAME = "settings.xml";
    public static final String SP_LATEST_VERSION = "latest_version";
    public static final String SP_LATEST_VERSION_URL = "latest_version_url";
    public static final String SP_APP_UPDATE_DOWNLOAD_ID_KEY = "download_id";
    public static final String SP_APP_UPDATE_DOWNLOAD_URL_KEY = "download_url";
    /**
     * Compared with BResponceBean.getResult(); a reply counts as succeeded only when its result
     * equals 1.
     */
    public static final int RESPONCE_SUCCEED_CODE = 1;

    public static String TYPE_ID = TYPE_MA;

    public class UrlConstant{
        public static final String PORT = "80";
        public static final String DOMAIN_NAME = "http://www.appstore-server.example";
        /**
         * Every endpoint below is this base followed by its path. The host and port are joined as
         * host + ":" + port + "/" before being passed to ServerSetting.url.
         */
        public static final String ADDR = com.elrotro.mgarden.utils.netutils.ServerSetting.url(DOMAIN_NAME + ":" + PORT + "/");

        public static final String URL_MAIN_BOOK_LIST = ADDR + "myt_file/gameAction_bookList.do";
        public static final String URL_GAME_BANNER = ADDR + "myt_file/gameAction_imgList.do";
        public static final String URL_GAME_LIST = ADDR + "myt_file/gameAction_typeList.do";
        public static final String URL_MAIN_AD = ADDR + "myt_file/gameAction_adScreen.do";
        public static final String URL_APK_LIST = ADDR + "myt_file/gameAction_apkList.do";
        public static final String URL_GET_BOOK_DETAILS = ADDR + "myt_file/gameAction_getBookInfo.do";
        public static final String URL_CHECK_VERSION_UPDATE = ADDR + "myt_file/gameAction_checkVersion.do";
        public static final String URL_GET_BOOK_DOWNLOAD_URL = ADDR + "myt_file/gameAction_getDownLoadUrl.do";
        public static final String URL_GET_HOME_PAGE_AD_URL = ADDR + "myt_file/gameAction_startScreen.do";
    }

    public static final int FREE = 1;
    public static final int PAY = 0;
}
