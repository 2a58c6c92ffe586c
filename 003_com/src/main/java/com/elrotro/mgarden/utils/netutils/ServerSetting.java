package com.elrotro.mgarden.utils.netutils;

/**
 * The apps' one server setting. The server URLs in the code stay as given; when the Java system
 * property {@code elrotro.server} holds a base URL (e.g. {@code http://127.0.0.1:8765/}), {@link #url}
 * sends each of them to that base instead, with its path kept.
 * <p>
 * It also holds the paths of the garden calls whose URLs the code names nowhere else (AccountApi,
 * ClassApi, AppAction), with the form fields they send. The stand-in server in stubs/server compiles
 * this file and answers these paths.
 */
public final class ServerSetting {
    public static final String PROPERTY = "elrotro.server";

    /** AccountApi.sendVerifyCode: phone */
    public static final String SEND_VERIFY_CODE = "myt_market/userAction_sendVerifyCode.do";
    /** AccountApi.register: phone, password, code; answers RegisterResult */
    public static final String REGISTER = "myt_market/userAction_register.do";
    /** AccountApi.login: phone, password; answers LoginResult {info, ch, cls, level} */
    public static final String LOGIN = "myt_market/userAction_login.do";
    /** AccountApi.resetPassword: phone, password, code */
    public static final String RESET_PASSWORD = "myt_market/userAction_resetPassword.do";
    /** AccountApi.updateUserInfo: uid, token, nickname, birthday (ms), sex; answers UpdateInfoResult {info} */
    public static final String UPDATE_USER_INFO = "myt_market/userAction_updateUserInfo.do";
    /** ClassApi.requestClassList: uid, token, class_type, currentPage, localList; answers ClassListResult */
    public static final String CLASS_LIST = "myt_market/clazzAction_getClassListByType.do";
    /** ClassApi.requestVideoList: the same fields; answers VideoListResult */
    public static final String VIDEO_LIST = "myt_market/clazzAction_getVideoListByType.do";
    /** AppAction.execute: no own fields; answers AppResult {version, forceUpdate, content, url} */
    public static final String CHECK_VERSION = "myt_activity/appAction_checkVersion.do";

    private ServerSetting() {
    }

    /** The given URL, or the same path on the base that the setting names. */
    public static String url(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0) {
            return url;
        }
        int scheme = url.indexOf("://");
        int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return (base.endsWith("/") ? base : base + "/") + (path < 0 ? "" : url.substring(path + 1));
    }
}
