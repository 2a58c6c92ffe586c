/*
 * Splits an int into four big-endian bytes; for 258 the result is {0, 0, 1, 2}.
 */
package com.renbedor.do_.do_.do_;

public class IntBytes {

    public static byte[] intToBytes(int n) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (n % 256);
        n = n >> 8;
        bytes[2] = (byte) (n % 256);
        n = n >> 8;
        bytes[1] = (byte) (n % 256);
        n = n >> 8;
        bytes[0] = (byte) (n % 256);
        return bytes;
    }
}
