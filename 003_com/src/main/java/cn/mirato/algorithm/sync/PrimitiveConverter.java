/*
 * Passes values through unchanged in both directions for the classes do__6 accepts. Being first in
 * DefaultDeserializer's list, it answers those types before any other converter.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;

public final class PrimitiveConverter implements JsonDeserializer, JsonSerializer {

    public final Object fromJson(Object data, Type returnType) {
        return data;
    }

    public final boolean supports(Class<?> clazz) {
        return com.alipay.do_.if_.do__2.do__6(clazz);
    }

    public final Object toJson(Object javaData) {
        return javaData;
    }
}
