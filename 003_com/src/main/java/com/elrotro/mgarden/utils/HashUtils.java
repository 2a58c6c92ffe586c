/*
 * Computes MD5 digests of strings as lowercase hexadecimal text; toHex turns each byte into two
 * characters taken from HEX_DIGITS.
 */
package com.elrotro.mgarden.utils;

import java.security.MessageDigest;

public class HashUtils {
    public final static char[] HEX_DIGITS = new char[]{'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public final static String md5(String content) {
        String md5Value = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding; a null content throws here, is caught, and makes md5 return null.
            byte[] btInput = content.getBytes();
            // 获得MD5摘要对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            md5Value = new String(toHex(md));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Value;
    }

    public static char[] toHex(byte[] data) {
        int l = data.length;

        // Each byte yields two characters, so a 16-byte MD5 digest becomes 32 characters.
        char[] out = new char[l << 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift keeps the index in 0..15 even for negative bytes: 0xA5
            // (-91) gives 0xA0 >>> 4 = 10, which is 'a', and then 0x05, which is '5'.
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }

        return out;
    }
}
