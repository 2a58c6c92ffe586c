/*
 * Maps enum constants to their names and back. Enum.valueOf needs returnType to be the enum Class
 * and data's toString to equal a constant name exactly, e.g. "RED" for Color.RED.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;

public final class EnumConverter implements JsonDeserializer, JsonSerializer {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final Object fromJson(Object data, Type returnType) {
        Class clazz = (Class)returnType;
        return Enum.valueOf(clazz, data.toString());
    }

    public final boolean supports(Class<?> clazz) {
        return Enum.class.isAssignableFrom(clazz);
    }

    public final Object toJson(Object javaData) {
        Enum targetValue = (Enum)javaData;
        // Writes the constant name so that fromJson can read it back.
        return targetValue.name();
    }
}
