package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;

public final class long_ implements char_, else_ {

    public final Object do__7(Object data, Type returnType) {
        // No conversion is done; the value passes through unchanged in both directions.
        return data;
    }

    public final boolean do__5(Class<?> clazz) {
        return com.alipay.do_.if_.do__2.do__6(clazz);
    }

    public final Object do__6(Object javaData) {
        return javaData;
    }
}
