package com.elrotro.mgarden.utils.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.widgets.LifecycleActor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Platform bridge the game calls for device and app info, login, sharing, sessions, analytics and
 * learning-time settings. It is disposable, so release it with the app.
 */
public interface LearningService extends Disposable {
    // 设备和应用信息相关方法
    boolean checkPermission(Application application);   // 检查设备权限
    String getDeviceId();    // 获取设备ID
    String getChannelName(); // 获取渠道名称
    String getVersionName(); // 获取版本名称
    String getPlatformName(); // 获取平台名称
    String getAppKey(); // 获取应用密钥
    void setChannel(Application application, String channel); // 设置渠道
    boolean checkNetwork(Application application); // 检查网络连接
    void initAnalytics(Application application); // 初始化分析工具
    String getLoginToken(); // 获取登录令牌

    // 登录和用户信息相关方法
    boolean isLoggedIn(); // 检查用户是否登录
    String getUserId(); // 获取用户ID
    /**
     * Both lists hold rows of string key/value maps.
     */
    void mergeRankLists(List<Map<String, String>> peopleRankingList, List<Map<String, String>> petRankingList); // 合并排行榜

    /**
     * Result delivered to the callback passed to shareWithCallback.
     */
    interface MapCallback {
        void onResult(HashMap<String,String> result, String type);
    }

    // 分享相关方法
    String getShareUrl(); // 获取分享链接
    void showShareResult(Application application, ShareResult result); // 显示分享结果
    boolean isShareSupported(Application application); // 检查分享功能是否支持
    void shareText(Application application, String text); // 分享文本
    void shareWithParams(Application application, String text, Map<String, String> params); // 带参数分享
    boolean hasUpdate(Application application); // 检查是否有更新
    void initShare(Application application); // 初始化分享功能

    // 上传
    void uploadFile(File file);


    // 分享和权限相关方法
    boolean isShareReady(Application application); // 检查分享是否准备好
    boolean shareWithCallback(Application application, MapCallback callback);
    boolean requestPermission(Application application); // 请求权限
    void setSoundEnabled(Application application, boolean enabled); // 设置声音开关

    // 会话相关方法
    void startSession(Application application, String sessionName); // 开始会话
    void resumeSession(Application application); // 恢复会话
    boolean isSessionActive(Application application); // 检查会话是否活跃
    boolean isPaused(); // 检查是否暂停

    // 事件和统计相关方法
    void logEvent(String eventName); // 记录事件
    void setCounter(String key, int value); // 设置计数器
    void recordDuration(String category, String action, long startTime, long endTime); // 记录时长

    // 学习时间相关方法
    int getLearnTime(); // 获取学习时间
    boolean isCloseLearning(); // 检查是否关闭学习
    int getLearnMinutes(); // 获取学习分钟

    // 配置相关方法
    void setServerUrl(String serverUrl); // 设置服务器地址

    // 用户和排行榜相关方法
    LifecycleActor getSuperManager(); // 获取高级管理者

    /**
     * Returns ranking lists keyed by string, each a list of string maps, for the given period.
     */
    Map<String, List<Map<String, String>>> fetchRankList(String period); // 获取排行榜
    void setUserInfo(UserInfo userInfo); // 设置用户信息

    // 交互和对话框相关方法
    void promptInput(String title, String defaultText, Input.TextInputListener listener); // 提示输入

    void setDebugMode(boolean debugMode); // 设置调试模式

    // 语言和版本相关方法
    String getLanguage(); // 获取语言

    // 存储、设备和应用
    /** The app's data folder, ending with a separator; lessons go under "classes/". */
    String getRootPath();
    /** The folder for downloads in progress, ending with a separator. */
    String getDownloadDir();
    /** Free space of the data folder in MB. */
    int getFreeSpace();
    boolean isWifiAvailable();
    String getPackageName();
    int getVersionCode();
    void installApk(File apk);

    // 课程、视频和购买
    /** Opens the downloaded lesson classId in the lesson player. */
    void recordOpen(String classId);
    /** Opens the downloaded lesson classId straight at chapter pyLevel + 1. */
    void recordOpen(String classId, int pyLevel);
    void setVideoPlaying(boolean playing);
    /** Opens the story player for the logged-in user (the main screen's STORY entry). */
    void openStories();
    /** Starts the purchase of a product; the result comes back to the game later. */
    void purchase(Application application, String productId);

    // 广告和链接
    void logEvent(Application application, String eventName, Map<String, String> params);
    void openInBrowser(Application application, String url);
    void openUrl(String url);
    /** Whether the platform shows its own launch ad (AdManager then starts from the built-in one). */
    boolean isAvailable(Application application);

}
