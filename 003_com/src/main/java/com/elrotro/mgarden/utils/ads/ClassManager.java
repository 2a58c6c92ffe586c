/*
 * Keeps, for each ClassCode, an in-memory map from package id (the last dot segment of the package
 * name) to lesson or video info. The map is first restored from a gzip-compressed JSON cache in
 * preferences and then refreshed from the server page by page. loadClassList and loadVideoList run
 * on a single-thread executor: buildLocalList restores the cached map and returns a JSON list of
 * installed items whose .dex or .mp4 file exists, that list goes with every page request, and each
 * page's entries are merged into the map under this instance's lock. After the last page the map
 * is re-cached on the executor and onFinish runs. updateClass stores or removes one item's own
 * record and re-caches the whole map, while common info is read from and written to the "class"
 * preferences.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.netutils.ClassApi;
import com.elrotro.mgarden.utils.netutils.ClassResult;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 合并已经下载的课程列表和终端已经安装的课程列表,上报给服务器,服务器给出需要更新的课程列表
 * 异步下载所有课程的信息,保存到键值表里
 */

public class ClassManager {
    /**
     * Every downloaded item sits in its own folder named by its key, for example classesDir +
     * "l00ma013" + separator + "l00ma013.dex" for a lesson or "<key>.mp4" for a video. The path is
     * evaluated once, when the class is initialised, so later changes to the root path are not
     * picked up.
     */
    private static final String classesDir = LearningRegistry.getInstance().getService().getRootPath() + "classes" + File.separator;

    /**
     * The type decides whether a code's items go into the lesson tables or the video tables. The
     * constructor also fills codeIds with the same numbers as the id field, and the list requests
     * read their ids from codeIds.
     */
    static public enum ClassCode {
        STORY(ContentType.lesson, 42),
        PINYIN(ContentType.lesson, 104),
        EGEN(ContentType.video, 45),
        EGZH(ContentType.video, 44),
        EN(ContentType.lesson, 101),
        MA(ContentType.lesson, 100),
        RZ(ContentType.lesson, 103),
        LO(ContentType.lesson, 102),
        SystemApp(ContentType.lesson, 211),
        CH(ContentType.video, 19),
        LI(ContentType.video, 20),
        SE(ContentType.video, 22),
        GE(ContentType.video, 27),
        HI(ContentType.video, 31);
        public ContentType type;
        public int id;

        ClassCode(ContentType type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Lesson items are checked against a .dex file and report dex and zip versions. Video items
     * are checked against an .mp4 file and report a single version.
     */
    static public enum ContentType {
        lesson, video,
    }

    /**
     * There is one worker thread, so list loads, cache writes and updateClass tasks run one at a
     * time in the order they were submitted. A cache write queued at the end of a load therefore
     * waits for any work queued before it.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Splits on literal dots and returns the last piece, for example "a.b.c" gives "c". A string
     * with no dot is returned whole.
     */
    public static final String lastSegment(String s) {
        String[] segs = s.split("\\.");
        return segs[segs.length - 1];
    }

    /**
     * Created eagerly when the class loads, and getInstance hands out this one object.
     */
    private static ClassManager instance = new ClassManager();
    /**
     * Set from the first entry of the common list when a class-list load reaches its last page, or
     * from the "class" preferences by loadCommonInfo. saveCommonInfo persists it.
     */
    private ClassResult.CommonInfo commonInfo;
    /**
     * Raw string taken from the last page of a class-list load. Video loads never set it.
     */
    private String classLockInfo;
    /**
     * The server category id for each code, sent as the category with every list request.
     */
    private HashMap<ClassCode, Integer> codeIds = new HashMap<ClassCode, Integer>();
    /**
     * Holds one map per lesson code. buildLocalList replaces a code's map with a new object built
     * from the cache, so a reference taken earlier from getClassMap no longer sees later updates.
     */
    private HashMap<ClassCode, HashMap<String, ClassResult.ClassInfo>> classesByCode = new HashMap<ClassCode, HashMap<String, ClassResult.ClassInfo>>();
    /**
     * Same arrangement for video codes. Entries are replaced wholesale by buildLocalList and
     * merged into by loadVideoList.
     */
    private HashMap<ClassCode, HashMap<String, ClassResult.VideoInfo>> videosByCode = new HashMap<ClassCode, HashMap<String, ClassResult.VideoInfo>>();

    public static ClassManager getInstance() {
        return instance;
    }

    /**
     * The ids put here repeat each constant's own id value.
     */
    public ClassManager() {
        codeIds.put(ClassCode.STORY, 42);
        codeIds.put(ClassCode.MA, 100);
        codeIds.put(ClassCode.EN, 101);
        codeIds.put(ClassCode.LO, 102);
        codeIds.put(ClassCode.RZ, 103);
        codeIds.put(ClassCode.CH, 19);
        codeIds.put(ClassCode.LI, 20);
        codeIds.put(ClassCode.SE, 22);
        codeIds.put(ClassCode.GE, 27);
        codeIds.put(ClassCode.HI, 31);
        codeIds.put(ClassCode.EGEN, 45);
        codeIds.put(ClassCode.EGZH, 44);
        codeIds.put(ClassCode.PINYIN, 104);
        codeIds.put(ClassCode.SystemApp, 211);

        // Each code gets an empty map in exactly one of the two tables, chosen by its type. So
        // getClassMap returns null for a video code and getVideoMap returns null for a lesson
        // code.
        for (ClassCode key : ClassCode.values()) {
            if (key.type == ContentType.lesson) {
                classesByCode.put(key, new HashMap<String, ClassResult.ClassInfo>());
            } else if (key.type == ContentType.video) {
                videosByCode.put(key, new HashMap<String, ClassResult.VideoInfo>());
            }
        }
    }

    /**
     * The whole body runs on the executor. Once the cache is restored and the local list is built,
     * onFinish is posted to the render thread right away. It runs again directly after the last
     * page or on failure, so a single call can trigger onFinish more than once.
     */
    public void loadClassList(final ClassCode code, final Runnable onFinish) {
        Gdx.app.log("调试classManager", "调用getClassList");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Computed once and reused for every page request. It is null when nothing is
                // installed and no common record exists.
                final String localList = buildLocalList(code);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            Gdx.app.log("classManager", "调用onFinish.run");
                            onFinish.run();
                        }
                    }
                });
                // The same callback object is passed again as "this" for each following page, so
                // every page is merged into the same code's map and sends the same localList.
                NetClient.NetCallback callback = new NetClient.NetCallback(false) {
                    @Override
                    public void success(NetResult result) {
                        onClassList((ClassResult.ClassListResult) result);
                    }

                    public void onClassList(ClassResult.ClassListResult result) {

                        // Entries from each page are added on top of whatever the map already
                        // holds, including items restored from the cache. Items that are no longer
                        // on the server are not removed.
                        List<ClassResult.ClassInfo> list = result.getList();
                        for (ClassResult.ClassInfo info : list) {
                            String pkgid = lastSegment(info.getPkg_name());
                            // These four package ids are marked as paid (is_pay set to 1) whatever
                            // the server returned; the match ignores case.
                            if (pkgid.toLowerCase().equalsIgnoreCase("l00ma013") ||
                                    pkgid.toLowerCase().equalsIgnoreCase("l00ma025") ||
                                    pkgid.toLowerCase().equalsIgnoreCase("l00lo013") ||
                                    pkgid.toLowerCase().equalsIgnoreCase("l00lo025")) {
                                info.setIs_pay(1);
                            }
                            // Each put holds the instance lock, so the executor's cache write,
                            // which serialises through the synchronized toJson, cannot read the
                            // map halfway through an update.
                            synchronized (ClassManager.this) {
                                getClassMap(code).put(pkgid, info);
                            }
                        }

                        ClassResult.PageInfo pageInfo = result.getPage();
                        // The next page number is currentPage + 1, for example page 2 after page
                        // 1. uid and token are read again from UserInfo for each request.
                        if (pageInfo.isHasNextPage()) {
                            ClassApi.requestClassList(UserInfo.get().getUid(), UserInfo.get().getToken(), codeIds.get(code), pageInfo.getCurrentPage() + 1, localList, this);
                        } else {
                            // Only the first common entry is kept, and it replaces any value that
                            // loadCommonInfo loaded earlier.
                            commonInfo = result.getCommon().get(0);
                            classLockInfo = result.getClassLockInfo();
                            // 缓存哈希表数据
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The cache key is the code name followed by the uid, for
                                        // example "MA" + uid. The value is the whole map as
                                        // gzip-compressed JSON. If anything throws, the error is
                                        // only printed and the previous cache stays in place.
                                        Preferences prefs = PreferenceManager.getCacheClassPrefs();
                                        prefs.putString(code.name() + UserInfo.get().getUid(), GzipUtils.compress(toJson(getClassMap(code))));
                                        prefs.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // This call runs inside the network callback rather than being posted,
                            // and it can run before the queued cache write has finished.
                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                    }

                    @Override
                    public void fail(NetResult result) {
                        // A failure also ends in onFinish, so a caller cannot tell from onFinish
                        // alone whether the load succeeded. The map keeps whatever it held before.
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                };
                // With no user, no request is made and the cache is not rewritten; the only
                // onFinish is the one already posted.
                if (UserInfo.get() != null) {
                    ClassApi.requestClassList(UserInfo.get().getUid(), UserInfo.get().getToken(), codeIds.get(code), 1, localList, callback);
                }
            }
        });
    }

    /**
     * Follows the same paged flow as loadClassList but for video codes. onFinish is not posted up
     * front, package ids are not overridden, common info and lock info are left alone, and a
     * failure logs the result's description.
     */
    public void loadVideoList(final ClassCode code, final Runnable onFinish) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Restores this code's video map from the cache and collects the installed .mp4
                // items that go with each page request.
                final String localList = buildLocalList(code);
                NetClient.NetCallback callback = new NetClient.NetCallback(false) {
                    @Override
                    public void success(NetResult result) {
                        onVideoList((ClassResult.VideoListResult) result);
                    }

                    public void onVideoList(ClassResult.VideoListResult result) {
                        List<ClassResult.VideoInfo> list = result.getList();
                        for (ClassResult.VideoInfo info : list) {
                            String pkgid = lastSegment(info.getPkg_name());
                            synchronized (ClassManager.this) {
                                getVideoMap(code).put(pkgid, info);
                            }
                        }

                        ClassResult.PageInfo pageInfo = result.getPage();
                        // Continues with currentPage + 1 using the same callback object, until the
                        // server reports no next page.
                        if (pageInfo.isHasNextPage()) {
                            ClassApi.requestVideoList(UserInfo.get().getUid(), UserInfo.get().getToken(), codeIds.get(code), pageInfo.getCurrentPage() + 1, localList, this);
                        } else {
                            // The whole video map is re-cached under code name + uid on the
                            // executor. A failure is only printed.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Preferences prefs = PreferenceManager.getCacheClassPrefs();
                                        prefs.putString(code.name() + UserInfo.get().getUid(), GzipUtils.compress(toJson(getVideoMap(code))));
                                        prefs.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                    }

                    @Override
                    public void fail(NetResult result) {
                        Gdx.app.log("getClassList failed :", result.getDescription());
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                };
                if (UserInfo.get() != null) {
                    ClassApi.requestVideoList(UserInfo.get().getUid(), UserInfo.get().getToken(), codeIds.get(code), 1, localList, callback);
                }
            }
        });
    }

    /**
     * Runs on the executor. The item is looked up in the in-memory map by key, so updating it
     * there first is what makes its record storable. A known key has its record removed from, or
     * written to, the code's own preferences. An unknown key leaves those preferences unchanged,
     * but the whole map is still re-cached.
     */
    public void updateClass(final ClassCode code, final String key, final boolean remove) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These are the per-code preferences that buildLocalList scans to find installed
                // items. The cache preferences are a separate store.
                Preferences prefs = PreferenceManager.getInstance().getClassPrefs(code);
                if (code.type == ContentType.lesson) {
                    ClassResult.ClassInfo info = getClassMap(code).get(key);
                    if (info != null) {
                        if (remove) {
                            prefs.remove(key);
                        } else {
                            try {
                                // The record is stored as gzip-compressed JSON. If compression
                                // throws an IOException, plain JSON is stored instead, and the
                                // readers accept both.
                                prefs.putString(key, GzipUtils.compress(JSON.toJSONString(info)));
                            } catch (IOException e) {
                                prefs.putString(key, JSON.toJSONString(info));
                            }
                        }
                        prefs.flush();
                    }
                    // 更新缓存哈希表数据
                    try {
                        // The cache is rewritten under code name + uid even when nothing changed
                        // in the per-code preferences.
                        Preferences prefs1 = PreferenceManager.getCacheClassPrefs();
                        prefs1.putString(code.name() + UserInfo.get().getUid(), GzipUtils.compress(toJson(getClassMap(code))));
                        prefs1.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code.type == ContentType.video) {
                    ClassResult.VideoInfo info = getVideoMap(code).get(key);
                    if (info != null) {
                        if (remove) {
                            prefs.remove(key);
                        } else {
                            try {
                                prefs.putString(key, GzipUtils.compress(JSON.toJSONString(info)));
                            } catch (IOException e) {
                                prefs.putString(key, JSON.toJSONString(info));
                            }
                        }
                        prefs.flush();
                    }
                    // 更新缓存哈希表数据
                    try {
                        // Same full re-cache for video maps; exceptions are only printed.
                        Preferences prefs1 = PreferenceManager.getCacheClassPrefs();
                        prefs1.putString(code.name() + UserInfo.get().getUid(), GzipUtils.compress(toJson(getVideoMap(code))));
                        prefs1.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does two jobs. It first replaces this code's in-memory map with the cached copy, if there is
     * one. It then scans the per-code preferences for items whose files still exist and returns
     * those items, plus the common record, as a JSON array string. It returns null when the array
     * is empty.
     */
    private String buildLocalList(ClassCode code) {
        // 将preference里缓存的数据转为哈希表数据存入哈希表
        try {
            // If there is no user, getUid below throws. The outer handler catches it, so only the
            // cache restore is skipped and the scan still runs.
            Preferences prefs = PreferenceManager.getCacheClassPrefs();
            if (code.type == ContentType.lesson) {
                if (prefs.contains(code.name() + UserInfo.get().getUid())) {
                    String infoString = prefs.getString(code.name() + UserInfo.get().getUid(), "");
                    if (infoString != null && infoString.length() > 0) {
                        try {
                            // A value starting with "H4s" is passed to GzipUtils.decompress; any
                            // other value is parsed as plain JSON. The same test is used wherever
                            // stored records are read.
                            if (infoString.startsWith("H4s")) {
                                infoString = GzipUtils.decompress(infoString);
                            }
                            // fastjson yields a map whose values are JSONObjects, and each one is
                            // converted to ClassInfo below.
                            HashMap<String, JSONObject> hashMap = JSONObject.parseObject(infoString, HashMap.class);
                            HashMap<String, ClassResult.ClassInfo> realMap = new HashMap<String, ClassResult.ClassInfo>();
                            // The new map is swapped in and filled inside one synchronized block,
                            // so toJson never serialises it half-filled. If a conversion throws,
                            // the map keeps the entries converted so far.
                            synchronized (this) {
                                classesByCode.put(code, realMap);
                                for (String s : hashMap.keySet()) {
                                    realMap.put(s, hashMap.get(s).toJavaObject(ClassResult.ClassInfo.class));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (code.type == ContentType.video) {
                if (prefs.contains(code.name() + UserInfo.get().getUid())) {
                    String infoString = prefs.getString(code.name() + UserInfo.get().getUid(), "");
                    if (infoString != null && infoString.length() > 0) {
                        try {
                            if (infoString.startsWith("H4s")) {
                                infoString = GzipUtils.decompress(infoString);
                            }
                            // Same decoding for video records, converting each value to VideoInfo.
                            HashMap<String, JSONObject> hashMap = JSONObject.parseObject(infoString, HashMap.class);
                            HashMap<String, ClassResult.VideoInfo> realMap = new HashMap<String, ClassResult.VideoInfo>();
                            synchronized (this) {
                                videosByCode.put(code, realMap);
                                for (String s : hashMap.keySet()) {
                                    realMap.put(s, hashMap.get(s).toJavaObject(ClassResult.VideoInfo.class));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each element describes one installed item: class_id plus either dex_version, zip_version
        // and status, or a single version for videos.
        List<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
        Preferences prefs = PreferenceManager.getInstance().getClassPrefs(code);
        if (code.type == ContentType.lesson) {
            // On iOS the stored keys are not enumerated. Candidate keys are built and probed
            // instead: for c from 0 to 2 and i from 1 to 100, "l0" + c + the code name ("py" for
            // PINYIN) + i padded to three digits, all lower-cased. For example c=0, MA, i=13 gives
            // "l00ma013", and 300 keys are checked on each call.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                for (int c = 0; c < 3; c++) {
                    for (int i = 1; i <= 100; i++) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("l0");
                        sb.append(c);
                        if (code.name().equalsIgnoreCase("pinyin")) {
                            sb.append("py");
                        } else {
                            sb.append(code.name());
                        }
                        // Padding: i=7 gives "007", i=42 gives "042", and i=100 is left as "100".
                        sb.append(i < 10 ? "00" : (i < 100 ? "0" : ""));
                        sb.append(i);
                        String key = sb.toString().toLowerCase();
                        if (prefs.contains(key)) {
                            try {
                                String jsonStr = prefs.getString(key);
                                if (jsonStr.startsWith("H4s")) {
                                    jsonStr = GzipUtils.decompress(jsonStr);
                                }
                                ClassResult.ClassInfo info = JSON.parseObject(jsonStr, ClassResult.ClassInfo.class);
                                // An item counts as installed only when classesDir/key/key.dex
                                // exists. Otherwise its stored record is removed and flushed, so a
                                // missing file also erases the saved info.
                                if (new File(classesDir + key + File.separator + key + ".dex").exists()) {
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    // class_id is taken from the package name rather than from the
                                    // preferences key. Every lesson entry is reported with status
                                    // "0".
                                    data.put("class_id", lastSegment(info.getPkg_name()));
                                    data.put("dex_version", info.getDex_version());
                                    data.put("zip_version", info.getZip_version());
                                    data.put("status", "0");
                                    array.add(data);
                                } else {
                                    prefs.remove(key);
                                    prefs.flush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Every stored key except "currentPlay" (in any case) is treated as an item key.
                // Values that are not strings, or are empty, are skipped.
                Map<String, ?> map = prefs.get();
                for (String key : map.keySet()) {
                    if (key.equalsIgnoreCase("currentPlay")) continue;
                    Object obj = map.get(key);
                    if (obj != null && obj instanceof String && ((String) obj).length() > 0) {
                        try {
                            String jsonStr = (String) obj;
                            if (jsonStr.startsWith("H4s")) {
                                jsonStr = GzipUtils.decompress(jsonStr);
                            }
                            ClassResult.ClassInfo info = JSON.parseObject(jsonStr, ClassResult.ClassInfo.class);
                            // The same file-existence rule applies here, and the record of any
                            // item whose .dex is missing is removed.
                            if (new File(classesDir + key + File.separator + key + ".dex").exists()) {
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("class_id", lastSegment(info.getPkg_name()));
                                data.put("dex_version", info.getDex_version());
                                data.put("zip_version", info.getZip_version());
                                data.put("status", "0");
                                array.add(data);
                            } else {
                                prefs.remove(key);
                                prefs.flush();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (code.type == ContentType.video) {
            // Video keys are probed the same way. EGZH and EGEN use "s0" + c + "sozh" or "soen",
            // so c=1, i=7 for EGZH gives "s01sozh007". Other video codes use "l0" + c + the code
            // name, for example "l00ch001".
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                for (int c = 0; c < 3; c++) {
                    for (int i = 1; i <= 100; i++) {
                        StringBuffer sb = new StringBuffer();
                        if (code.name().equalsIgnoreCase("egzh") || code.name().equalsIgnoreCase("egen")) {
                            sb.append("s0");
                            sb.append(c);
                            sb.append(code.name().equalsIgnoreCase("egzh") ? "sozh" : "soen");
                        } else {
                            sb.append("l0");
                            sb.append(c);
                            sb.append(code.name());
                        }
                        sb.append(i < 10 ? "00" : (i < 100 ? "0" : ""));
                        sb.append(i);
                        String key = sb.toString().toLowerCase();
                        if (prefs.contains(key)) {
                            try {
                                String jsonStr = prefs.getString(key);
                                if (jsonStr.startsWith("H4s")) {
                                    jsonStr = GzipUtils.decompress(jsonStr);
                                }
                                ClassResult.VideoInfo info = JSON.parseObject(jsonStr, ClassResult.VideoInfo.class);
                                // A video counts as installed only when classesDir/key/key.mp4
                                // exists. Only class_id and version are reported.
                                if (new File(classesDir + key + File.separator + key + ".mp4").exists()) {
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    data.put("class_id", lastSegment(info.getPkg_name()));
                                    data.put("version", info.getVersion() + "");
                                    array.add(data);
                                } else {
                                    prefs.remove(key);
                                    prefs.flush();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // This scan matches the lesson one, except for the .mp4 check and the single
                // version field.
                Map<String, ?> map = prefs.get();
                for (String key : map.keySet()) {
                    if (key.equalsIgnoreCase("currentPlay")) continue;
                    Object obj = map.get(key);
                    if (obj != null && obj instanceof String && ((String) obj).length() > 0) {
                        try {
                            String jsonStr = (String) obj;
                            if (jsonStr.startsWith("H4s")) {
                                jsonStr = GzipUtils.decompress(jsonStr);
                            }
                            ClassResult.VideoInfo info = JSON.parseObject(jsonStr, ClassResult.VideoInfo.class);
                            if (new File(classesDir + key + File.separator + key + ".mp4").exists()) {
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("class_id", lastSegment(info.getPkg_name()));
                                data.put("version", info.getVersion() + "");
                                array.add(data);
                            } else {
                                prefs.remove(key);
                                prefs.flush();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The common record is appended last, and only when its dex file exists.
        HashMap<String, String> data = loadCommonInfo();
        if (data != null) {
            array.add(data);
        }
        // Returns null rather than "[]" when nothing is installed and there is no common record.
        return array.size() < 1 ? null : JSON.toJSONString(array);
    }

    /**
     * Reads the "common" string directly from the "class" preferences as plain JSON, with no gzip
     * check. commonInfo is overwritten whenever a non-empty value is stored, even when common.dex
     * is missing and null is returned.
     */
    private HashMap<String, String> loadCommonInfo() {
        try {
            Preferences prefs = Gdx.app.getPreferences("class");
            String jsonString = prefs.getString("common");
            if (jsonString != null && jsonString.length() > 0) {
                commonInfo = JSON.parseObject(jsonString, ClassResult.CommonInfo.class);

                // 如果包含文件,加载到列表里
                if (new File(classesDir + "common" + File.separator + "common.dex").exists()) {
                    // The common entry has the same shape as a lesson entry, with class_id fixed
                    // to "common".
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("class_id", "common");
                    data.put("dex_version", commonInfo.getDex_version());
                    data.put("zip_version", commonInfo.getZip_version());
                    data.put("status", "0");
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Serialises a lesson or video map under this instance's lock, which its writers hold too. */
    private synchronized String toJson(HashMap<String, ?> map) {
        return JSONObject.toJSONString(map);
    }

    /**
     * The lock covers only the lookup. Code that writes or serialises a lesson or video map holds
     * this instance's lock around it.
     */
    public synchronized HashMap<String, ClassResult.ClassInfo> getClassMap(ClassCode code) {
        return classesByCode.get(code);
    }

    /**
     * Returns null for lesson codes, since only video codes get a map here.
     */
    public synchronized HashMap<String, ClassResult.VideoInfo> getVideoMap(ClassCode code) {
        return videosByCode.get(code);
    }

    /**
     * Null until a class-list load completes, or until loadCommonInfo finds a stored record.
     */
    public ClassResult.CommonInfo getCommonInfo() {
        return commonInfo;
    }

    /**
     * Writes plain, uncompressed JSON under "common" in the "class" preferences, which is where
     * loadCommonInfo reads it. Does nothing when commonInfo is null.
     */
    public void saveCommonInfo() {
        if (commonInfo != null) {
            Preferences prefs = Gdx.app.getPreferences("class");
            prefs.putString("common", JSON.toJSONString(commonInfo));
            prefs.flush();
        }
    }

    /**
     * Null until a class-list load has reached its last page.
     */
    public String getClassLockInfo() {
        return classLockInfo;
    }
}
