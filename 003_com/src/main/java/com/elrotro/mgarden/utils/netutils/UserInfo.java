package com.elrotro.mgarden.utils.netutils;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.platform.LearningRegistry;

/**
 * The logged-in user (the "info" of the login reply). init() makes it current, keeps it in the
 * "user" preferences (the token under its own key, which logout removes) and hands it to the
 * platform service; get() is null while nobody is logged in.
 */
public class UserInfo {
    private static UserInfo current;

    private String uid;
    private String token;
    private String alias;
    private long birthday;
    private int sex;

    public static UserInfo get() {
        if (current == null) {
            Preferences prefs = Gdx.app.getPreferences("user");
            String info = prefs.getString("info", null);
            if (info != null) {
                current = JSON.parseObject(info, UserInfo.class);
                current.token = prefs.getString("token", null);
            }
        }
        return current;
    }

    public static void init(UserInfo info) {
        current = info;
        Preferences prefs = Gdx.app.getPreferences("user");
        prefs.putString("info", JSON.toJSONString(info));
        prefs.putString("token", info.getToken());
        prefs.putString("uid", info.getUid());
        prefs.flush();
        LearningRegistry.getInstance().getService().setUserInfo(info);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
