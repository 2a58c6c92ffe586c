/*
 * Provides a null-or-empty check and a string hash computed by hand.
 */
package com.renbedor.do_.do_.do_;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMPTY_PATTERN = Pattern.compile("");

    public static boolean isEmpty(String str) {
        return (str == null || str.length() <= 0);
    }

    /**
     * Uses h = 31*h + c with wrapping int arithmetic, so "ab" gives 31*97 + 98 = 3105; an empty
     * string gives 0 and null throws.
     */
    public static int javaHash(String str) {
        int hash = 0;
        if (str.length() > 0) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                hash = 31 * hash + (int) chars[i];
            }
        }
        return hash;
    }
}
