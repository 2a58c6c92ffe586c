/*
 * Converts collections. toJson copies any Iterable into an ArrayList of converted elements.
 * fromJson asks newCollection for a concrete collection matching the declared class and fills it
 * with elements deserialized against the first type argument of returnType. A return type that is
 * not parameterized makes fromJson throw.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.alipay.a;

public final class CollectionConverter implements JsonDeserializer, JsonSerializer {

    /**
     * Checks run in order and the first match wins: Collection gets a HashSet because it is a
     * supertype of HashSet, List gets an ArrayList, SortedSet gets a TreeSet, and LinkedHashSet
     * matches only itself. Any other class is created with newInstance, and a failure there
     * becomes an IllegalArgumentException.
     */
    @SuppressWarnings("rawtypes")
    private static Collection<Object> newCollection(Class<?> clazzType, Type returnType) {
        Collection<Object> collectionInstance = null;
        if (clazzType == AbstractCollection.class) {
            collectionInstance = new ArrayList<Object>();
        } else if (clazzType.isAssignableFrom(HashSet.class)) {
            collectionInstance = new HashSet<Object>();
        } else if (clazzType.isAssignableFrom(LinkedHashSet.class)) {
            collectionInstance = new LinkedHashSet<Object>();
        } else if (clazzType.isAssignableFrom(TreeSet.class)) {
            collectionInstance = new TreeSet<Object>();
        } else if (clazzType.isAssignableFrom(ArrayList.class)) {
            collectionInstance = new ArrayList<Object>();
        } else if (clazzType.isAssignableFrom(EnumSet.class)) {
            Type itemType;
            // The element class for EnumSet comes from the first type argument, e.g.
            // EnumSet<Color> gives Color; a raw EnumSet falls back to Object.class.
            if (returnType instanceof ParameterizedType) {
                itemType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            } else {
                itemType = Object.class;
            }
            collectionInstance = EnumSet.noneOf(((Class)itemType));
        } else {
            try {
                collectionInstance = (Collection) clazzType.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + clazzType.getName());
            }
        }
        return collectionInstance;
    }

    /**
     * Iteration order is kept in the returned list, so a TreeSet serializes in sorted order.
     */
    @SuppressWarnings("rawtypes")
    public final Object toJson(Object javaData) {
        List<Object> objects = new ArrayList<Object>();
        Iterable collection = (Iterable) javaData;
        for (Object object : collection) {
            objects.add(try_.do__5(object));
        }
        return objects;
    }

    @SuppressWarnings("rawtypes")
    public final Object fromJson(Object data, Type returnType) {
        Collection collectionInstance = null;
        // Data of any class other than exactly a gives null, so DefaultDeserializer moves on to
        // later converters.
        if (data.getClass().equals(a.class)) {
            Class clazzType = com.alipay.do_.if_.do__2.do__5(returnType);
            a jsonArray = (a) data;
            collectionInstance = newCollection(clazzType, returnType);
            Type componentType;
            if (returnType instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) returnType;
                componentType = parameterizedType.getActualTypeArguments()[0];
            } else {
                throw new IllegalArgumentException("Does not support the implement for generics.");
            }

            // Each element is deserialized against the type argument, e.g. List<Integer> sends
            // every element to DefaultDeserializer with Integer as its target type.
            for (int i = 0; i < jsonArray.a(); i++) {
                collectionInstance.add(DefaultDeserializer.deserialize(jsonArray.a(i), componentType));
            }
        }

        return collectionInstance;
    }

    public final boolean supports(Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }
}
