/*
 * Deserializes parsed JSON data into a Java type by asking an ordered list of converters in turn.
 * parse trims the text, constructs an a for bracketed input or a b for braced input, and passes
 * that or the bare string to deserialize. deserialize tries each converter whose supports accepts
 * the class derived from the target type and keeps the first non-null result.
 */
package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a;
import org.json.alipay.b;

/**
 * 默认的反序列化。
 */
public final class DefaultDeserializer {

    /**
     * 实现反序列化的所有对象。
     */
    static List<JsonDeserializer> converters = new ArrayList<JsonDeserializer>();

    // 所有反序列化的实现器初始化。
    static {
        // primitive类型优先初始化
        converters.add(new PrimitiveConverter());

        // Added after PrimitiveConverter, so only a class PrimitiveConverter rejects reaches here.
        converters.add(new EnumConverter());

        converters.add(new DateConverter());

        converters.add(new case_());

        // set优先collection进行初始化
        converters.add(new SetDeserializer());

        // When data is of class a, a declared Set is claimed by SetDeserializer just above, so
        // this converter mostly sees lists and other collections.
        converters.add(new CollectionConverter());

        // 数组一定要在bean转换器之前初始化
        converters.add(new ArrayConverter());

        // Every class reaches this converter if no earlier converter produced a non-null value.
        converters.add(new BeanConverter());
    }

    /**
     * 实现反序列过程。
     *
     * @param javaData json data
     * @param returnType 需要返回的类型
     * @return java对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final <T> T deserialize(Object javaData, Type returnType) {
        T targetValue = null;

        // If every supporting converter returns null, null is returned; a converter that throws
        // ends the loop with that exception.
        for (JsonDeserializer converter : converters) {
            if (converter.supports(com.alipay.do_.if_.do__2.do__5(returnType))) {
                targetValue = (T) converter.fromJson(javaData, returnType);
                if (targetValue != null) {
                    break;
                }
            }
        }

        return targetValue;
    }

    /**
     * 实现AJSON的反序列过程。
     *
     * @param jsonData json data
     * @param returnType 需要返回的类型
     * @return java 对象
     */
    public static final Object parse(String jsonData, Type returnType) {
        Object valueData = null;

        // Null or empty text gives null without asking any converter; whitespace-only text trims
        // to an empty string and is passed on as a string.
        if (jsonData != null && jsonData.length() != 0) {
            jsonData = jsonData.trim();

            // Both ends must match, e.g. "[1,2]" becomes an a while "[1,2" falls through to the
            // plain string branch.
            if (jsonData.startsWith("[") && jsonData.endsWith("]")) {
                a ja = new a(jsonData);
                valueData = deserialize(ja, returnType);
            } else if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
                b jo = new b(jsonData);
                valueData = deserialize(jo, returnType);
            } else {
                valueData = deserialize(jsonData, returnType);
            }
        }

        return valueData;
    }
}
