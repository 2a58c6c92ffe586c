package app.metrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSlots {

    public static String getTimeSlotId(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long day = daysSinceEpoch(time);

        // Calendar field 11 is hour of day and field 12 is minute, giving slot 1 to 240; the id is
        // slot + 240 * day - 1. Example: 13:47 is slot 138, and on day 1 the id is 377.
        return String.valueOf(10 * calendar.get(11)
                + calendar.get(12) / 6 + 1
                + (240 * day) - 1);
    }

    private static long daysSinceEpoch(long time) {
        long days = 0;
        try {
            // This is local midnight on 1 January 1970; any partial day rounds the count up, and a
            // parse failure leaves 0.
            long millis = new SimpleDateFormat("yyyy").parse("1970").getTime();
            days = (time - millis) / 86400000L;
            if ((time - millis) % 86400000L > 0) {
                days += 1L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    public static long millisToNextSlot(long time) {
        return computeMillisLeft(time, 1001);
    }

    public static long millisToSlotEnd(long time) {
        return computeMillisLeft(time, 1002);
    }

    private static long computeMillisLeft(long time, int opType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int slot = 10 * calendar.get(11) + calendar.get(12) / 6 + 1;
        int second = calendar.get(13);
        int left = 0;
        // Seconds left in the current six-minute slot: at 13:47:20, minute % 6 = 5, so 360 - 320 =
        // 40 s. Any other opType returns 0.
        if (opType == 1002) {
            int min = calendar.get(12) % 6;
            left = 360 - (second + min * 60);
        } else if (opType == 1001) {
            // Seconds to the next minute, plus 60 when the slot is a multiple of 6: 13:47:20 is
            // slot 138, giving 40 + 60 = 100 s.
            left = 60 - second % 60;
            if (slot % 6 == 0) left += 60;
        }
        return left * 1000;
    }

    public static boolean isSameDay(long firstTime, long secondTime) {
        // DAY_OF_MONTH, month and year are all compared.
        return getDayOfMonth(firstTime) == getDayOfMonth(secondTime)
                && getYearMonth(firstTime) == getYearMonth(secondTime);
    }

    private static int getYearMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(5);
    }

}
