package cn.mirato.algorithm.sync;

import java.lang.reflect.Type;

public final class int__2 implements char_, else_ {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final Object do__7(Object data, Type returnType) {
        Class clazz = (Class)returnType;
        // data.toString() must match a constant name exactly, otherwise Enum.valueOf throws
        // IllegalArgumentException.
        return Enum.valueOf(clazz, data.toString());
    }

    public final boolean do__5(Class<?> clazz) {
        return Enum.class.isAssignableFrom(clazz);
    }

    public final Object do__6(Object javaData) {
        Enum targetValue = (Enum)javaData;
        // Writes the constant name so that do__7 can read it back.
        return targetValue.name();
    }
}
