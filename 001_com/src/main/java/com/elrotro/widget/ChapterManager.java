package com.elrotro.widget;

import cn.mirato.utils.BaseChapter;
import cn.mirato.utils.BaseScreen;
import cn.mirato.utils.Resource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the chapters of the running lesson from the lesson's SystemConfiguration.json: for each
 * chapter id ("ch1", ...) the list of its stages, each a class name and its constructor
 * arguments, e.g. {"ch1": [{"stage": "com.elrotro.videoStage.VideoStage", "args": ["ch1", 0]}]}.
 */
public class ChapterManager {
    public static final String CONFIG = "SystemConfiguration.json";
    private static ChapterManager instance;

    private JSONObject config;

    public static ChapterManager getInstance() {
        if (instance == null) {
            instance = new ChapterManager();
        }
        return instance;
    }

    /**
     * Chapter n (from 1) becomes the screen's chapter, which then loads and plays it.
     */
    public void gotoChapter(int n) {
        BaseChapter chapter = buildChapter("ch" + n);
        chapter.initDb();
        BaseScreen.getScreen().setChapter(chapter);
    }

    BaseChapter buildChapter(String chapterId) {
        if (config == null) {
            config = JSON.parseObject(Resource.getFile(CONFIG).readString("UTF-8"));
        }
        JSONArray stages = config.getJSONArray(chapterId);
        if (stages == null || stages.isEmpty()) {
            throw new IllegalArgumentException(CONFIG + " has no stages for " + chapterId);
        }
        BaseChapter chapter = new BaseChapter(chapterId);
        for (int i = 0; i < stages.size(); i++) {
            JSONObject stage = stages.getJSONObject(i);
            JSONArray args = stage.getJSONArray("args");
            chapter.addStage(stage.getString("stage"), args == null ? new Object[0] : args.toArray());
        }
        return chapter;
    }

    public static void dispose() {
        instance = null;
    }
}
