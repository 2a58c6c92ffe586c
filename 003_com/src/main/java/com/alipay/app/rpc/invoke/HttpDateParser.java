package com.alipay.app.rpc.invoke;

import android.text.format.Time;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides methods to parse HTTP date strings.
 */
public final class HttpDateParser {
    /**
     * Reads a one- or two-digit decimal string without Integer.parseInt, so "7" gives 7 and "31"
     * gives 31. Callers pass only regex groups of one or two digits.
     */
    private static int parseTwoDigits(String value) {
        if (value.length() == 2) {
            int v1 = value.charAt(0) - '0';
            int v2 = value.charAt(1) - '0';
            return v1 * 10 + v2;
        } else {
            return value.charAt(0) - '0';
        }
    }

    /**
     * Holds the hours, minutes and seconds of a parsed time of day.
     */
    private static final class DateParts {
        /**
         * Despite the field names, parseTime stores hours in dayOfMonth, minutes in month and
         * seconds in year.
         */
        DateParts(int d, int m, int y) {
            dayOfMonth = d;
            month = m;
            year = y;
        }

        int dayOfMonth;

        int month;

        int year;
    }

    /**
     * Matches day, month name, year and time, with dash or space separators, such as "06-Nov-94
     * 08:49:37" or "06 Nov 1994 08:49:37". find() lets a weekday prefix and a zone suffix surround
     * the match.
     */
    private static final Pattern rfc1036Pattern = Pattern
            .compile("([0-9]{1,2})[- ]([A-Za-z]{3,9})[- ]([0-9]{2,4})"
                    + "[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])");

    /**
     * A space is required before the month name, so "Sun Nov  6 08:49:37 1994" matches from just
     * after the weekday. One or more spaces may pad the day.
     */
    private static final Pattern asctimePattern = Pattern.compile("[ ]([A-Za-z]{3,9})[ ]+([0-9]{1,2})"
            + "[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])[ ]([0-9]{2,4})");

    /**
     * Parse the supplied time string (assuming it is an HTTP date) and return the number of
     * milliseconds since the epoch (midnight Jan 1 1970 GMT).
     *
     * @param httpDate
     *            the HTTP date string.
     * @return the parsed date in milliseconds since the epoch (midnight Jan 1 1970 GMT).
     * @throws IllegalArgumentException
     *             if the parsing failed.
     */
    public static long parseDate(String httpDate) {
        Matcher rfc1036 = rfc1036Pattern.matcher(httpDate);
        DateParts dp;
        int dayOfMonth;
        int month;
        int year;

        // The RFC 1036 form is tried first; asctime is tried only when this finds nothing.
        if (rfc1036.find()) {
            // rfc1036 format: Wdy, DD-Mon-YYYY HH:MM:SS GMT
            dayOfMonth = parseTwoDigits(rfc1036.group(1));
            month = parseMonth(rfc1036.group(2));
            year = parseYear(rfc1036.group(3));

            dp = parseTime(rfc1036.group(4));
        } else {
            Matcher asctime = asctimePattern.matcher(httpDate);
            if (asctime.find()) {
                // asctime format: Wdy Mon DD HH:MM:SS YYYY
                month = parseMonth(asctime.group(1));
                dayOfMonth = parseTwoDigits(asctime.group(2));
                dp = parseTime(asctime.group(3));
                year = parseYear(asctime.group(4));
            } else {
                // Unsupported date format
                throw new IllegalArgumentException();
            }
        }

        // Dates after 2037 are clamped to Jan 1 2038.
        if (year >= 2038) {
            // Only the date is reset. The parsed time of day is kept, so any date in 2050 becomes
            // 1 Jan 2038 with its original hours, minutes and seconds.
            dayOfMonth = 1;
            month = 0;
            year = 2038;
        }

        Time t = new Time(Time.TIMEZONE_UTC);
        // Time.set takes second, minute, hour, day, month and year, and the DateParts fields
        // supply seconds, minutes and hours in that order. The month is zero-based.
        t.set(dp.year, dp.month, dp.dayOfMonth, dayOfMonth, month, year);
        // The zone is UTC, so no daylight saving applies and the result is plain GMT.
        return t.toMillis(false /* use isDst */);
    }

    /**
     * Expects "H:MM:SS" or "HH:MM:SS". A second hour digit is read only when the second character
     * is not ':', so "8:05:09" gives 8, 5 and 9.
     */
    private static DateParts parseTime(String timeString) {
        int idx = 0;
        int hours = timeString.charAt(idx++) - '0';
        if (timeString.charAt(idx) != ':') {
            hours = hours * 10 + (timeString.charAt(idx++) - '0');
        }
        idx++; // skip ':'
        int minutes = (timeString.charAt(idx++) - '0') * 10 + (timeString.charAt(idx++) - '0');
        idx++; // skip ':'
        int seconds = (timeString.charAt(idx++) - '0') * 10 + (timeString.charAt(idx++) - '0');
        return new DateParts(hours, minutes, seconds);
    }

    /**
     * Two-digit years pivot at 70, so "94" gives 1994 and "05" gives 2005. Three-digit years count
     * from 1900, so "112" gives 2012.
     */
    private static int parseYear(String yearString) {
        int year;

        if (yearString.length() == 2) {
            year = (yearString.charAt(0) - '0') * 10 + (yearString.charAt(1) - '0');
            if (year >= 70) {
                year += 1900;
            } else {
                year += 2000;
            }
        } else if (yearString.length() == 3) {
            year = (yearString.charAt(0) - '0') * 100 + (yearString.charAt(1) - '0') * 10
                    + (yearString.charAt(2) - '0') + 1900;
        } else if (yearString.length() == 4) {
            year = (yearString.charAt(0) - '0') * 1000 + (yearString.charAt(1) - '0') * 100
                    + (yearString.charAt(2) - '0') * 10 + (yearString.charAt(3) - '0');
        } else {
            year = 1970;
        }
        return year;
    }

    /**
     * The month is identified by the sum of its first three lowercased letters minus 291; for
     * "Jan" that is 106+97+110-291 = 22. Case is ignored and letters after the third are not read,
     * so "January" also works. Returns 0 for January through 11 for December, and any other sum
     * throws IllegalArgumentException.
     */
    private static int parseMonth(String monthString) {
        int month = 0;
        int c1 = Character.toLowerCase(monthString.charAt(0));
        int c2 = Character.toLowerCase(monthString.charAt(1));
        int c3 = Character.toLowerCase(monthString.charAt(2));

        switch (c1 + c2 + c3 - 291) {
        case 22: // jan
            month = 0;
            break;

        case 10: // feb
            month = 1;
            break;

        case 29: // mar
            month = 2;
            break;

        case 32: // apr
            month = 3;
            break;

        case 36: // may
            month = 4;
            break;

        case 42: // jun
            month = 5;
            break;

        case 40: // jul
            month = 6;
            break;

        case 26: // aug
            month = 7;
            break;

        case 37: // sep
            month = 8;
            break;

        case 35: // oct
            month = 9;
            break;

        case 48: // nov
            month = 10;
            break;

        case 9: // dec
            month = 11;
            break;

        default:
            // Unsupported month
            throw new IllegalArgumentException();
        }

        return month;
    }
}
