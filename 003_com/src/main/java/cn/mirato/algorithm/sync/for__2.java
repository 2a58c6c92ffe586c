package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;
import java.util.Date;

public final class for__2 implements char_, else_ {

    public final Object do__6(Object javaData) {
        Date date = (Date)javaData;
        // Stored as milliseconds since the epoch.
        return date.getTime();
    }

    public final Object do__7(Object data, Type returnType) {
        // data must be a Long; an Integer throws ClassCastException.
        return new Date((Long)data);
    }

    public final boolean do__5(Class<?> clazz) {
        return Date.class.isAssignableFrom(clazz);
    }
}
