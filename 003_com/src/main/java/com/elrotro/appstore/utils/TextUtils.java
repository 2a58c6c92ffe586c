/*
 * String checks for phone numbers and postcodes, plus a byte-count formatter for display.
 */
package com.elrotro.appstore.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {


    /**
     * 校验手机号
     */
    public static boolean isMobileNO(String mobiles){
        // matches() requires the whole string to fit, so this accepts exactly eleven digits and
        // nothing else.
        Pattern p = Pattern.compile("\\d{11}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 校验邮编
     */
    public static boolean isPostcode(String postcode){
        Pattern p = Pattern.compile("\\d{6}$");
        Matcher m = p.matcher(postcode);
        return m.matches();
    }

    /**
     * Picks the largest binary unit not exceeding size, and in KB or MB drops the decimal once the
     * value passes 100. For example, 1536 gives "1.5 KB", 157286400 gives "150 MB", and 500 gives
     * "500 B".
     */
    public static String convertFileSize(long size) {
        String result = "";
        long kb = 1024;
        long Mb = 1024 * kb;
        long Gb = 1024 * Mb;

        if (size >= Gb) {
            result = String.format("%.1f GB", (float)size / Gb);
        }
        else if (size >= Mb) {
            float f = (float)size / Mb;
            result = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        }
        else if (size >= kb) {
            float f = (float)size / kb;
            result = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }
        else
            result = String.format("%d B", size);
        return result;
    }

}
