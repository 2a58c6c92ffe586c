package cn.mirato.algorithm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.mirato.utils.BaseDb;
import cn.mirato.utils.BasePraise;

import com.elrotro.access.MainStage;
import com.mirato.bean.AlgorithmSysBean;
import com.mirato.bean.RecClassBean;
import com.mirato.bean.ScheduleClassBean;

import java.util.Map;
import java.util.UUID;

/**
 * A class's study records in the host app's provider: update_class (the user's standing in the
 * class), update_ch (per chapter: completion, times, time, highest score, coins), rec_class and
 * rec_ch (one row per play) and rec_wrong (wrong answers). While it lives, BaseDb and BasePraise
 * answer from and write to the same tables. A class has MainStage.CHAPTERS chapters; its average
 * score and its coins are its chapters' highest scores and coins over that count.
 */
public class DbUtil {
    public static final String AUTHORITY = "content://com.elrotro.appstore.rz.provider/";
    static final Uri UPDATE_CLASS = Uri.parse(AUTHORITY + "update_class");
    static final Uri UPDATE_CH = Uri.parse(AUTHORITY + "update_ch");
    static final Uri REC_CLASS = Uri.parse(AUTHORITY + "rec_class");
    static final Uri REC_CH = Uri.parse(AUTHORITY + "rec_ch");
    static final Uri REC_WRONG = Uri.parse(AUTHORITY + "rec_wrong");
    private static final String CLASS_ROW = "uid = ? AND u_cls_id = ?";
    private static final String CHAPTER_ROW = "uid = ? AND u_cls_id = ? AND u_ch_id = ?";

    private final ContentResolver resolver;
    private final String classId;
    private final AlgorithmSysBean algorithmSysBean;
    private final AlgorithmOfPraise praise;
    private String uid;

    public DbUtil(Context context, String classId) {
        this.resolver = context.getContentResolver();
        this.classId = classId;
        this.praise = AlgorithmOfPraise.getInstance(context, classId);
        this.algorithmSysBean = praise.getAlgorithmSysBean();
        BaseDb.instance = new Db();
        BasePraise.instance = new Praise();
    }

    public AlgorithmSysBean getAlgorithmSysBean() {
        return algorithmSysBean;
    }

    public ScheduleClassBean getScheduleClassBean(String uid) {
        this.uid = uid;
        ScheduleClassBean bean = new ScheduleClassBean();
        Cursor c = resolver.query(UPDATE_CLASS, null, CLASS_ROW, new String[]{uid, classId}, null);
        try {
            if (c != null && c.moveToFirst()) {
                bean.setClsTotalTime(c.getLong(c.getColumnIndexOrThrow("u_cls_total_time")));
                bean.setClsTotalTimes(c.getInt(c.getColumnIndexOrThrow("u_cls_total_times")));
                bean.setClsScoreAvg(c.getInt(c.getColumnIndexOrThrow("u_cls_score_avg")));
                bean.setClsIsComp(c.getInt(c.getColumnIndexOrThrow("u_cls_is_comp")));
                bean.setClsTotalExp(c.getInt(c.getColumnIndexOrThrow("u_cls_max_exp")));
                bean.setClsCurrentTotalExp(c.getInt(c.getColumnIndexOrThrow("u_cls_current_total_exp")));
                bean.setClsUnlockExp(c.getInt(c.getColumnIndexOrThrow("u_cls_unlock_exp")));
                bean.setClsCanGetCoin(c.getInt(c.getColumnIndexOrThrow("u_cls_coin_can_get")));
            }
        } finally {
            if (c != null) c.close();
        }
        return bean;
    }

    public boolean allChapterComplete(String classId, String uid) {
        int complete = 0;
        Cursor c = resolver.query(UPDATE_CH, new String[]{"u_ch_is_comp"}, CLASS_ROW, new String[]{uid, classId}, null);
        try {
            while (c != null && c.moveToNext()) {
                if (c.getInt(0) != 0) complete++;
            }
        } finally {
            if (c != null) c.close();
        }
        return complete >= MainStage.CHAPTERS;
    }

    public int getClsAvgScore(String uid) {
        return chapterSum(uid, "u_ch_score_highest") / MainStage.CHAPTERS;
    }

    public int getClsCanGetCoin(String uid) {
        return chapterSum(uid, "u_ch_coin_can_get") / MainStage.CHAPTERS;
    }

    private int chapterSum(String uid, String column) {
        int sum = 0;
        Cursor c = resolver.query(UPDATE_CH, new String[]{column}, CLASS_ROW, new String[]{uid, classId}, null);
        try {
            while (c != null && c.moveToNext()) sum += c.getInt(0);
        } finally {
            if (c != null) c.close();
        }
        return sum;
    }

    /**
     * 1 when the class's experience has reached the experience that unlocks it, else 0.
     */
    public int queryClassLock(ScheduleClassBean bean) {
        return praise.getCurrentTotalExp(bean) >= praise.getUnLockExp(bean) ? 1 : 0;
    }

    public void update(ScheduleClassBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("u_cls_is_comp", bean.getClsIsComp());
        cv.put("u_cls_total_time", bean.getClsTotalTime());
        cv.put("u_cls_total_times", bean.getClsTotalTimes());
        cv.put("u_cls_score_avg", bean.getClsScoreAvg());
        cv.put("u_cls_max_exp", bean.getClsTotalExp());
        cv.put("u_cls_current_total_exp", bean.getClsCurrentTotalExp());
        cv.put("u_cls_unlock_exp", bean.getClsUnlockExp());
        cv.put("u_cls_coin_can_get", bean.getClsCanGetCoin());
        upsert(UPDATE_CLASS, cv, CLASS_ROW, new String[]{uid, classId});
    }

    public void update(RecClassBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("uid", bean.getUid());
        cv.put("u_cls_id", bean.getClassId());
        cv.put("u_be_start_time", bean.getClsStartTime());
        cv.put("u_be_end_time", bean.getClsEndTime());
        cv.put("u_cls_study_time", bean.getClsStudyTime());
        cv.put("time", System.currentTimeMillis());
        resolver.insert(REC_CLASS, cv);
    }

    /**
     * Updates the row the selection names, or inserts it with the selection's uid, class and
     * chapter.
     */
    private void upsert(Uri uri, ContentValues cv, String selection, String[] args) {
        if (resolver.update(uri, cv, selection, args) == 0) {
            cv.put("uid", args[0]);
            cv.put("u_cls_id", args[1]);
            if (args.length > 2) cv.put("u_ch_id", args[2]);
            resolver.insert(uri, cv);
        }
    }

    public void dispose() {
        if (BaseDb.instance instanceof Db) BaseDb.instance = null;
        if (BasePraise.instance instanceof Praise) BasePraise.instance = null;
    }

    private static void put(ContentValues cv, Map<String, Object> map) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) cv.put(e.getKey(), (Integer) v);
            else if (v instanceof Long) cv.put(e.getKey(), (Long) v);
            else cv.put(e.getKey(), v == null ? null : v.toString());
        }
    }

    /**
     * Chapter completion from update_ch.
     */
    private class Db extends BaseDb {
        @Override
        public int queryChapterComp(String uid, String chId) {
            Cursor c = resolver.query(UPDATE_CH, new String[]{"u_ch_is_comp"}, CHAPTER_ROW, new String[]{uid, classId, chId}, null);
            try {
                return c != null && c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                if (c != null) c.close();
            }
        }
    }

    /**
     * The play records of the chapters: a play starts a rec_ch row (insert), a wrong answer is a
     * rec_wrong row of the play (insert with study_id), the play's end or exit completes the row
     * (update); a play that ends with a score also marks the chapter complete in update_ch and
     * adds to its times, time, highest score and coins.
     */
    private class Praise extends BasePraise {
        private String playId;

        @Override
        public void insert(String uid, String u_cls_id, String u_ch_id, Map<String, Object> map) {
            ContentValues cv = new ContentValues();
            put(cv, map);
            cv.put("uid", uid);
            cv.put("u_cls_id", u_cls_id);
            cv.put("u_ch_id", u_ch_id);
            cv.put("time", System.currentTimeMillis());
            if (map.containsKey("study_id")) {
                cv.put("play_id", playId == null ? UUID.randomUUID().toString() : playId);
                resolver.insert(REC_WRONG, cv);
            } else {
                playId = UUID.randomUUID().toString();
                cv.put("play_id", playId);
                resolver.insert(REC_CH, cv);
            }
        }

        @Override
        public void update(String uid, String u_cls_id, String u_ch_id, Map<String, Object> map) {
            if (playId != null) {
                ContentValues cv = new ContentValues();
                put(cv, map);
                resolver.update(REC_CH, cv, "play_id = ?", new String[]{playId});
            }
            Object score = map.get("u_ch_score");
            if (score != null) {
                String[] row = new String[]{uid, u_cls_id, u_ch_id};
                long time = 0;
                int times = 0, highest = 0;
                Cursor c = resolver.query(UPDATE_CH, null, CHAPTER_ROW, row, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        time = c.getLong(c.getColumnIndexOrThrow("u_ch_total_time"));
                        times = c.getInt(c.getColumnIndexOrThrow("u_ch_total_times"));
                        highest = c.getInt(c.getColumnIndexOrThrow("u_ch_score_highest"));
                    }
                } finally {
                    if (c != null) c.close();
                }
                highest = Math.max(highest, ((Number) score).intValue());
                ContentValues cv = new ContentValues();
                cv.put("u_ch_is_comp", 1);
                cv.put("u_ch_total_times", times + 1);
                cv.put("u_ch_total_time", time + ((Number) map.get("u_be_end_time")).longValue() - ((Number) map.get("u_be_start_time")).longValue());
                cv.put("u_ch_score_highest", highest);
                cv.put("u_ch_coin_can_get", algorithmSysBean.getCoin() * highest / 100);
                upsert(UPDATE_CH, cv, CHAPTER_ROW, row);
            }
        }
    }
}
