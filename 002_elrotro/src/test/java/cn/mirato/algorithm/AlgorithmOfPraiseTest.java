package cn.mirato.algorithm;

import static org.junit.Assert.assertEquals;

import com.mirato.bean.AlgorithmSysBean;
import com.mirato.bean.ScheduleClassBean;

import org.junit.Test;

/** A class's experience: score, whole study minutes and completions, each up to its bound. */
public class AlgorithmOfPraiseTest {

    static ScheduleClassBean standing(int avg, long millis, int times) {
        ScheduleClassBean b = new ScheduleClassBean();
        b.setClsScoreAvg(avg);
        b.setClsTotalTime(millis);
        b.setClsTotalTimes(times);
        return b;
    }

    @Test
    public void experienceCountsEachPartUpToItsBound() {
        AlgorithmOfPraise praise = AlgorithmOfPraise.getInstance(null, "L00RZ001");
        AlgorithmSysBean sys = praise.getAlgorithmSysBean();
        int full = sys.getScoreExp() * sys.getScoreUpper() + sys.getTimeExp() * sys.getTimeUpper() + sys.getTimesExp() * sys.getTimesUpper();
        assertEquals(3200, full);
        assertEquals(full, praise.getCurrentTotalExp(standing(150, 500 * 60000L, 99)));
        // 119.9 minutes count as 119
        assertEquals(10 * 50 + 10 * 119 + 50 * 2, praise.getCurrentTotalExp(standing(50, 120 * 60000L - 1, 2)));
        // unlocked by one completion at the winning score, and not below it
        ScheduleClassBean won = standing(80, 59000, 1);
        assertEquals(praise.getUnLockExp(won), praise.getCurrentTotalExp(won));
        ScheduleClassBean lost = standing(79, 59000, 1);
        assertEquals(praise.getUnLockExp(lost) - 10, praise.getCurrentTotalExp(lost));
    }
}
