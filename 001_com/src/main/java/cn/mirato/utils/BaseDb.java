package cn.mirato.utils;

/**
 * Chapter-completion lookup. This base keeps no records, so no chapter counts as complete; a
 * platform installs a database-backed subclass through the public instance field.
 */
public class BaseDb {
    public static BaseDb instance;

    public static BaseDb getInstance() {
        if (instance == null) {
            instance = new BaseDb();
        }
        return instance;
    }

    /**
     * Non-zero when the user has completed the chapter (update_ch.u_ch_is_comp).
     */
    public int queryChapterComp(String uid, String chId) {
        return 0;
    }
}
