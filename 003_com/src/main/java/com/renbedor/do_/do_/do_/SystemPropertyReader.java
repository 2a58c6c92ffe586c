/*
 * Reads an Android system property by reflection on android.os.SystemProperties.get(String,
 * String). It returns defaultValue when the class or method cannot be found or the call throws.
 */
package com.renbedor.do_.do_.do_;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(String name, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", new Class[]{String.class,
                    String.class});
            // get is static; the class's constructor is private
            Object readObj = getMethod.invoke(null, new Object[]{name,
                    defaultValue});
            // A ClassCastException here is also caught, which leaves defaultValue as the result.
            value = (String) readObj;
        } catch (Exception e) {
        }
        return value;
    }
}
