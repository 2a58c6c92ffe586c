/*
 * Runs a single-key DES cipher over a string in either direction, and pairs it with Base64Codec so
 * that the ciphertext travels as text.
 */
package com.alipay.sdk.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCrypto {
    // mode 2 (Cipher.DECRYPT_MODE) takes Base64 input; any other mode returns Base64 output
    public static String desCrypt(int mode, String source, String keyString) {
        String value = null;
        try {
            byte[] src;
            // The key comes from the string's bytes in the platform default charset. The
            // provider's default mode and padding for "DES" apply.
            SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, key);
            if (2 == mode) {
                src = Base64Codec.decode(source);
            } else {
                src = source.getBytes("UTF-8");
            }
            byte[] raw = cipher.doFinal(src);
            if (2 == mode) {
                value = new String(raw);
            } else {
                value = Base64Codec.encode(raw);
            }
            return value;
        } catch (Exception e) {
            // Any exception, such as a key the cipher rejects or Base64 text that decodes to null,
            // ends here and returns null.
            return value;
        }
    }
}
