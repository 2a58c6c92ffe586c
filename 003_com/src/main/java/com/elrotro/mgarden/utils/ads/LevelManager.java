/*
 * Stores course levels for each user in the settings preferences and pushes them to the server.
 * saveLevels writes the levels from a login result. syncLevel sets a pending flag "Level" + code +
 * uid, posts the stored level and clears the flag when the post succeeds. The constructor calls
 * restoreLevels, which re-sends any LO or MA level whose flag is still true. The singleton is
 * built when the class loads, so that retry only considers the user known at that moment.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelManager {
    static LevelManager instance = new LevelManager();

    public static LevelManager getInstance() {
        return instance;
    }

    private LevelManager() {
        restoreLevels();
    }

    /**
     * A pending key looks like "Level" + code + uid, so characters 5 and 6 hold a two-letter code;
     * for example "LevelMA" + uid gives "MA". Only LO and MA are retried. The stored value must
     * print as "true", and the key must contain the current uid.
     */
    void restoreLevels() {
        Preferences prefs = PreferenceManager.getSettingsPrefs();
        Map<String, ?> map = prefs.get();
        for (String key : map.keySet()) {
            if (key.startsWith("Level") && (map.get(key)+"").equalsIgnoreCase("true") && UserInfo.get() != null) {
                String uid = UserInfo.get().getUid();
                if (uid != null && uid.length() != 0 && key.contains(uid)) {
                	if (key.substring(5, 7).equalsIgnoreCase(ClassManager.ClassCode.LO.name())) {
                		syncLevel(ClassManager.ClassCode.LO, uid);
                	} else if (key.substring(5, 7).equalsIgnoreCase(ClassManager.ClassCode.MA.name())) {
                		syncLevel(ClassManager.ClassCode.MA, uid);
                	}
                }
            }
        }
    }

    /**
     * Converts each server level string to a flag: "1" becomes baseFlag, "2" becomes flagBit2, and
     * anything else becomes flagBit4. The flag is stored under levelKey + class_type + uid, and
     * mainSelectKey + uid + class_type is set to true. A null or empty result changes nothing.
     */
    public void saveLevels(UserResult.LoginResult result) {
        if (result == null) {
            return;
        }
        List<Map<String, String>> array = result.getLevel();
        if (array == null || array.size() == 0) {
            return;
        }
        Preferences prefs = PreferenceManager.getSettingsPrefs();
        for (Map<String, String> map : array) {
            prefs.putInteger(PreferenceManager.levelKey + map.get("class_type") + UserInfo.get().getUid(), map.get("level").equalsIgnoreCase("1") ? PreferenceManager.baseFlag : (map.get("level").equalsIgnoreCase("2") ? PreferenceManager.flagBit2 : PreferenceManager.flagBit4));
            prefs.putBoolean(PreferenceManager.mainSelectKey + UserInfo.get().getUid() + map.get("class_type"), true);
        }
        prefs.flush();
    }

    /**
     * The pending flag is written before the user checks. A call made for a user who is not
     * current, or who has no token, therefore leaves the flag set for restoreLevels to retry.
     */
    public void syncLevel(final ClassManager.ClassCode code, final String uid) {
        if (code == null || uid == null || uid.length() == 0) {
            return;
        }
        final Preferences prefs = PreferenceManager.getSettingsPrefs(); // 打上升级flag
        prefs.putBoolean("Level" + code.name() + uid, true);
        prefs.flush();
        if (UserInfo.get() == null
                || !UserInfo.get().getUid().equalsIgnoreCase(uid)
                || UserInfo.get().getToken() == null) {
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", UserInfo.get().getUid());
        param.put("token", UserInfo.get().getToken());
        int levelInt = prefs.getInteger(PreferenceManager.levelKey + code.name() + UserInfo.get().getUid(), PreferenceManager.baseFlag);
        // Turns the stored flag back into a server level: flagBit2 sends 2, flagBit4 sends 3, and
        // any other value, including the baseFlag default, is sent as its own number.
        param.put("level", (levelInt == PreferenceManager.flagBit2 ? 2 : (levelInt == PreferenceManager.flagBit4 ? 3 : levelInt)) + "");
        param.put("classType", code.name());
        NetClient.post("myt_market/userAction_updateUserLevel.do", param, new NetClient.NetCallback<NetResult>() {
            @Override
            public void success(NetResult result) {
                // Only a successful post clears the flag. No failure handler is given here, so
                // after a failed post the flag stays true for the next restore.
                prefs.putBoolean("Level" + code.name() + uid, false);
                prefs.flush();
            }
        });
    }
}
