/*
 * Converts object arrays for the converter chain. toJson passes each element through try_.do__5
 * and returns them in an ArrayList in index order. fromJson builds a typed array from an instance
 * of class a, deserializing each element through DefaultDeserializer against the array's component
 * type.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a;

public final class ArrayConverter implements JsonDeserializer, JsonSerializer {

    public final Object toJson(Object javaData) {
        Object[] objectArray = (Object[])javaData;
        List<Object> objects = new ArrayList<Object>();
        for (Object object : objectArray) {
            objects.add(try_.do__5(object));
        }
        return objects;
    }

    public final Object fromJson(Object data, Type returnType) {
        Object targetValue = null;

        // Only data of exactly class a is handled; any other data, subclasses included, gives null
        // so DefaultDeserializer keeps looking.
        if (data.getClass().equals(a.class)) {
            a jsonArray = (a)data;

            if (returnType instanceof GenericArrayType) {
                throw new IllegalArgumentException("Does not support generic array!");
            }

            // returnType must be a plain Class here, e.g. String[].class gives component String,
            // and each element is deserialized as a String; the value of a() sets both the array
            // length and the loop bound.
            Class clazz = ((Class)returnType).getComponentType();

            int length = jsonArray.a();
            targetValue = Array.newInstance(clazz, length);
            for (int i = 0; i < length; i++) {
                Array.set(targetValue, i, DefaultDeserializer.deserialize(jsonArray.a(i), clazz));
            }
        }

        return targetValue;
    }

    public final boolean supports(Class<?> clazz) {
        return clazz.isArray();
    }
}
