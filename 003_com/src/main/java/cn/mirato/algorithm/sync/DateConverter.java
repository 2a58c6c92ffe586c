/*
 * Converts a Date to its millisecond value from getTime and back. fromJson needs the data to be a
 * Long, since it casts before building the Date.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateConverter implements JsonDeserializer, JsonSerializer {

    public final Object toJson(Object javaData) {
        Date date = (Date)javaData;
        return date.getTime();
    }

    public final Object fromJson(Object data, Type returnType) {
        return new Date((Long)data);
    }

    public final boolean supports(Class<?> clazz) {
        return Date.class.isAssignableFrom(clazz);
    }
}
