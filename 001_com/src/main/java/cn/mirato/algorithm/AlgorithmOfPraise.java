package cn.mirato.algorithm;

import android.content.Context;

import com.mirato.bean.AlgorithmSysBean;
import com.mirato.bean.ScheduleClassBean;

/**
 * The experience rules of a class, one instance per class id. A class's experience is its
 * average score, its study minutes and its completions, each up to its upper bound, weighted by
 * the class's settings (AlgorithmSysBean, which DbUtil hands to the launcher). The class unlocks
 * the next one at the experience of one completion at the winning score (PASS_SCORE).
 */
public class AlgorithmOfPraise {
    /** The score from which a chapter counts as won (the finish window's line). */
    public static final int PASS_SCORE = 80;
    private static AlgorithmOfPraise instance;

    private final String classId;
    private final AlgorithmSysBean sysBean = new AlgorithmSysBean();

    private AlgorithmOfPraise(String classId) {
        this.classId = classId;
    }

    public static synchronized AlgorithmOfPraise getInstance(Context context, String classId) {
        if (instance == null || !instance.classId.equals(classId)) {
            instance = new AlgorithmOfPraise(classId);
        }
        return instance;
    }

    AlgorithmSysBean getAlgorithmSysBean() {
        return sysBean;
    }

    public int getCurrentTotalExp(ScheduleClassBean bean) {
        long minutes = bean.getClsTotalTime() / 60000L;
        return sysBean.getScoreExp() * Math.min(bean.getClsScoreAvg(), sysBean.getScoreUpper())
                + sysBean.getTimeExp() * (int) Math.min(minutes, sysBean.getTimeUpper())
                + sysBean.getTimesExp() * Math.min(bean.getClsTotalTimes(), sysBean.getTimesUpper());
    }

    public int getUnLockExp(ScheduleClassBean bean) {
        return sysBean.getScoreExp() * Math.min(PASS_SCORE, sysBean.getScoreUpper())
                + sysBean.getTimesExp() * Math.min(1, sysBean.getTimesUpper());
    }
}
