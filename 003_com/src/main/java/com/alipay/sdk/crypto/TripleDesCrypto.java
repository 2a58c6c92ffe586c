/*
 * Encrypts and decrypts with Triple DES in CBC mode and PKCS5 padding, using the same all-zero
 * 8-byte IV in both directions so that each is the inverse of the other. The Base64 methods wrap
 * the byte methods for string callers. Every method reports an exception as a null result.
 */
package com.alipay.sdk.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCrypto {
    private static String transformation = "DESede/CBC/PKCS5Padding";

    public static byte[] encrypt(String hexKey, byte[] msg) {
        byte[] result = null;
        try {
            // Key bytes come from the string in the platform default charset. If DESede rejects
            // that length, init throws and null is returned.
            SecretKeySpec key = new SecretKeySpec(hexKey.getBytes(), "DESede");
            // The IV is fixed rather than carried with the ciphertext, so decrypt must use the
            // same one.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(1, key, iv);
            result = cipher.doFinal(msg);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public static byte[] decrypt(String hexKey, byte[] msg) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(hexKey.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(2, key, iv);
            result = cipher.doFinal(msg);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public static String encryptToBase64(String key, String msg) {
        String result = null;
        try {
            // If encrypt returns null, Base64Codec.encode(null) passes that null through.
            result = Base64Codec.encode(encrypt(key, msg.getBytes()));
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public static String decryptFromBase64(String key, String msg) {
        String value = null;
        try {
            // Invalid Base64 decodes to null, which makes decrypt return null; new String(null)
            // then throws, and the catch returns null. Bytes become text in the platform default
            // charset.
            byte[] raw = decrypt(key, Base64Codec.decode(msg));
            value = new String(raw);
            return value;
        } catch (Exception e) {
            return value;
        }
    }
}
