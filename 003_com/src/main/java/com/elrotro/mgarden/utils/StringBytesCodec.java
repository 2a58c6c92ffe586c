package com.elrotro.mgarden.utils;

import com.badlogic.gdx.utils.Base64Coder;

/** Standard Base64 between bytes and text (GzipUtils' stored strings, LockBits' lock info). */
public class StringBytesCodec {
    private static final StringBytesCodec INSTANCE = new StringBytesCodec();

    public static StringBytesCodec getInstance() {
        return INSTANCE;
    }

    public static StringBytesCodec getEncoder() {
        return INSTANCE;
    }

    public static StringBytesCodec getDecoder() {
        return INSTANCE;
    }

    public String fromBytes(byte[] bytes) {
        return new String(Base64Coder.encode(bytes));
    }

    public byte[] toBytes(String text) {
        return Base64Coder.decode(text);
    }
}
