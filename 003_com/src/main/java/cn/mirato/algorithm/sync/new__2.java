package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.alipay.a;
import org.json.alipay.b;

/**
 * 默认的反序列化。
 */
public final class new__2 {

    /**
     * 实现反序列化的所有对象。
     */
    static List<char_> do__5 = new ArrayList<char_>();

    // 所有反序列化的实现器初始化。
    static {
        // primitive类型优先初始化
        do__5.add(new long_());

        // Added after long_, so only a class long_ rejects reaches here.
        do__5.add(new int__2());

        do__5.add(new for__2());

        do__5.add(new case_());

        // set优先collection进行初始化
        do__5.add(new goto_());

        do__5.add(new if__2());

        // 数组一定要在bean转换器之前初始化
        do__5.add(new do__2());

        do__5.add(new byte_());
    }

    /**
     * 实现反序列过程。
     *
     * @param javaData json data
     * @param returnType 需要返回的类型
     * @return java对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final <T> T do__5(Object javaData, Type returnType) {
        T targetValue = null;

        // Converters are tried in list order. The first one that accepts the class and returns
        // non-null wins; a null result falls through to the next. If none succeeds, null is
        // returned.
        for (char_ converter : do__5) {
            if (converter.do__5(com.alipay.do_.if_.do__2.do__5(returnType))) {
                targetValue = (T) converter.do__7(javaData, returnType);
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
    public static final Object do__6(String jsonData, Type returnType) {
        Object valueData = null;

        // A null or empty string gives null.
        if (jsonData != null && jsonData.length() != 0) {
            jsonData = jsonData.trim();

            // Decided by the trimmed ends: "  [1,2] " takes the array path, and any other text is
            // passed on as a plain String.
            if (jsonData.startsWith("[") && jsonData.endsWith("]")) {
                a ja = new a(jsonData);
                valueData = do__5(ja, returnType);
            } else if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
                b jo = new b(jsonData);
                valueData = do__5(jo, returnType);
            } else {
                valueData = do__5(jsonData, returnType);
            }
        }

        return valueData;
    }
}
