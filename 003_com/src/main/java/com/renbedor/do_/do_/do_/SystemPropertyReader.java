package com.renbedor.do_.do_.do_;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(String name, String defaultValue) {
        String value = "";
        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("get", new Class[]{String.class,
                    String.class});
            Object spInstance = spClass.newInstance();
            Object readObj = getMethod.invoke(spInstance, new Object[]{name,
                    defaultValue});
            value = (String) readObj;
        } catch (Exception e) {
        }
        return value;
    }
}
