/*
 * Maps a Java object to and from a name-keyed form by reflection over the declared fields of its
 * class and each superclass up to Object. toJson converts every non-null field value through
 * try_.do__5 and collects it in a TreeMap. fromJson creates the target with its no-argument
 * constructor and fills each field for which b(name) is true, reading the value with a(name) and
 * deserializing it against the field's generic type. Checked reflection exceptions leave both
 * methods unchanged through sneakyThrow.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.alipay.b;

public final class BeanConverter implements JsonDeserializer, JsonSerializer{

    public final Object toJson(Object javaBean) {
        try {
            // TreeMap keeps keys sorted by field name, e.g. fields zeta then alpha come out as
            // alpha, zeta; a superclass field with the same name as a subclass field is visited
            // later and replaces the subclass value.
            Map<String, Object> attrsMap = new TreeMap<String, Object>();
            Class clazz = javaBean.getClass();
            Field[] fields = clazz.getDeclaredFields();

            while (!clazz.equals(Object.class)) {
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        Object value = null;
                        // 忽略内部类持有的外部类引用
                        if (field != null && javaBean != null && !"this$0".equals(field.getName())) {
                            boolean accessible = field.isAccessible();
                            field.setAccessible(true);
                            Object fieldValue = field.get(javaBean);
                            if (fieldValue != null) {
                                field.setAccessible(accessible);
                                value = try_.do__5(fieldValue);
                            }
                        }
                        if (value != null) {
                            attrsMap.put(field.getName(), value);
                        }
                    }
                }
                clazz = clazz.getSuperclass();
                // Fields are fetched after moving up a level, so the loop test checks the class
                // whose fields are already loaded; Object's own fields are fetched but never
                // processed.
                fields = clazz.getDeclaredFields();
            }
            return attrsMap;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null unless data's class is exactly b, so DefaultDeserializer moves on to the next converter.
     */
    public final Object fromJson(Object data, Type returnType) {
        try {
            Object javaBean = null;

            if (data.getClass().equals(b.class)) {
                b jsonObject = (b)data;
                Class javaClazz = (Class)returnType;
                // newInstance needs a reachable no-argument constructor; when it fails, the
                // exception goes out through sneakyThrow.
                javaBean = javaClazz.newInstance();
                Class clazz = javaClazz;
                while (!clazz.equals(Object.class)) {
                    Field[] fields = clazz.getDeclaredFields();
                    if (fields != null && fields.length > 0) {
                        for (Field field : fields) {
                            String name = field.getName();
                            // getGenericType keeps type arguments, so a List<String> field reaches
                            // CollectionConverter as a ParameterizedType, which its fromJson
                            // requires.
                            Type type = field.getGenericType();
                            if (jsonObject.b(name)) {
                                field.setAccessible(true);
                                Object value = jsonObject.a(name);
                                // 递归处理bean成员变量
                                field.set(javaBean, DefaultDeserializer.deserialize(value, type));
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }

            return javaBean;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Accepts every class, so this converter must stay last in DefaultDeserializer's list.
     */
    public final boolean supports(Class<?> clazz) {
        return true;
    }

    // 不经声明地抛出反射中的受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
