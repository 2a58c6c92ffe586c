/*
 * Builds a HashSet from an instance of class a, deserializing each element against the set's first
 * type argument, or against Object.class for a raw Set. Any other data gives null, so later
 * converters can try.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import org.json.alipay.a;

public final class SetDeserializer implements JsonDeserializer {

    @SuppressWarnings("rawtypes")
    public final Object fromJson(Object data, Type returnType) {
        Set targetValue = null;
        if (data.getClass().equals(a.class)) {
            a jsonArray = (a)data;
            // A HashSet is built whatever Set type is declared; duplicates collapse by equals and
            // hashCode, so elements 1, 1, 2 give two entries.
            targetValue = new HashSet();
            Type componentType = null;
            if (returnType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType)returnType;
                componentType = parameterizedType.getActualTypeArguments()[0];
            } else {
                componentType = Object.class;
            }
            for (int i = 0; i < jsonArray.a(); i++) {
                targetValue.add(DefaultDeserializer.deserialize(jsonArray.a(i), componentType));
            }
        }
        return targetValue;
    }

    public final boolean supports(Class<?> clazz) {
        return Set.class.isAssignableFrom(clazz);
    }
}
