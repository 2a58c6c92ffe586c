/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+' and '/' alphabet
 * with '=' padding. Two lookup tables are built once in the static initializer and shared by both
 * directions. encode emits no line breaks and pads the final group. decode strips space, tab, CR
 * and LF, then checks each quantum and the padding, and uses null as its rejection result.
 */
package com.alipay.sdk.crypto;

public final class Base64Codec {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet; indexes
     * must stay below 128.
     */
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    static {
        int i;
        // Filling with -1 first makes every code that is not set below count as invalid.
        for (i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = (byte) -1;
        }
        // 'A'..'Z' (65..90) take 0..25, 'a'..'z' take 26..51 and '0'..'9' take 52..61, then '+'
        // and '/' take 62 and 63.
        for (i = 90; i >= 65; i--) {
            decodeTable[i] = (byte) (i - 65);
        }
        for (i = 122; i >= 97; i--) {
            decodeTable[i] = (byte) ((i - 97) + 26);
        }
        for (i = 57; i >= 48; i--) {
            decodeTable[i] = (byte) ((i - 48) + 52);
        }
        decodeTable[43] = 62;
        decodeTable[47] = 63;
        // This is the inverse of decodeTable: each 6-bit value 0..63 maps back to its alphabet
        // character.
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (i + 65);
        }
        int j = 0;
        for (i = 26; i <= 51; i++) {
            encodeTable[i] = (char) (j + 97);
            j++;
        }
        j = 0;
        for (i = 52; i <= 61; i++) {
            encodeTable[i] = (char) (j + 48);
            j++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }

    private static boolean isBase64Char(char c) {
        // The bound check comes first, so a non-ASCII char never indexes past the 128-entry table.
        // '=' is not in the table, so it tests false here.
        return c < 128 && decodeTable[c] != (byte) -1;
    }

    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        // Example: 4 input bytes give 32 bits, so nChars is 1 full 3-byte group and hasTail is 8,
        // and 8 output characters are allocated. An empty array returns an empty string.
        int bits = raw.length * 8;
        if (bits == 0) {
            return "";
        }
        char[] base64;
        int end = 0;
        // hasTail can only be 0, 8 or 16, for 0, 1 or 2 bytes left over after the full groups.
        int hasTail = bits % 24;
        int nChars = bits / 24;
        if (hasTail != 0) {
            base64 = new char[((nChars + 1) * 4)];
        } else {
            base64 = new char[(nChars * 4)];
        }
        // end and i1 walk the input three bytes at a time. end is briefly reused as the output
        // index, then restored to the next input position at the end of each iteration.
        for (int litCount = 0; litCount < nChars; litCount++) {
            int i1 = end + 1;
            byte byte0 = raw[end];
            end = i1 + 1;
            byte byte1 = raw[i1];
            i1 = end + 1;
            byte byte2 = raw[end];
            byte byte3 = (byte) (byte1 & 15);
            byte byte4 = (byte) (byte0 & 3);
            // Java's >> keeps the sign, so for a negative byte the XOR clears the copied sign
            // bits: 0xFF >> 2 is -1, and -1 ^ 192 cast to byte is 63, a valid table index. The
            // same holds for 240 after >> 4 and 252 after >> 6.
            byte byte5 = (byte0 & -128) == 0 ? (byte) (byte0 >> 2) : (byte) ((byte0 >> 2) ^ 192);
            byte byte6 = (byte1 & -128) == 0 ? (byte) (byte1 >> 4) : (byte) ((byte1 >> 4) ^ 240);
            byte byte7 = (byte2 & -128) == 0 ? (byte) (byte2 >> 6) : (byte) ((byte2 >> 6) ^ 252);
            end = litCount * 4;
            // Worked example "Man" (77, 97, 110): 77 >> 2 = 19 gives 'T'; (77 & 3) << 4 | 97 >> 4
            // = 16 | 6 = 22 gives 'W'; (97 & 15) << 2 | 110 >> 6 = 4 | 1 = 5 gives 'F'; 110 & 63 =
            // 46 gives 'u'.
            base64[end] = encodeTable[byte5];
            base64[end + 1] = encodeTable[byte6 | (byte4 << 4)];
            base64[end + 2] = encodeTable[byte7 | (byte3 << 2)];
            base64[end + 3] = encodeTable[byte2 & 63];
            end = i1;
        }
        // One leftover byte gives two characters, the second holding its low 2 bits shifted up,
        // followed by "==".
        if (hasTail == 8) {
            byte byte0 = raw[end];
            byte byte4 = (byte) (byte0 & 3);
            byte byte5;
            if ((byte0 & -128) == 0) {
                byte5 = (byte) (byte0 >> 2);
            } else {
                byte5 = (byte) ((byte0 >> 2) ^ 192);
            }
            int litCount = nChars * 4;
            end = litCount + 1;
            base64[litCount] = encodeTable[byte5];
            base64[end] = encodeTable[byte4 << 4];
            end++;
            base64[end] = '=';
            end++;
            base64[end] = '=';
        } else if (hasTail == 16) {
            byte byte0 = raw[end];
            byte byte1 = raw[end + 1];
            byte byte3 = (byte) (byte1 & 15);
            byte byte4 = (byte) (byte0 & 3);
            byte byte5;
            byte byte6;
            if ((byte0 & -128) == 0) {
                byte5 = (byte) (byte0 >> 2);
            } else {
                byte5 = (byte) ((byte0 >> 2) ^ 192);
            }
            if ((byte1 & -128) == 0) {
                byte6 = (byte) (byte1 >> 4);
            } else {
                byte6 = (byte) ((byte1 >> 4) ^ 240);
            }
            int litCount = nChars * 4;
            base64[litCount] = encodeTable[byte5];
            base64[litCount + 1] = encodeTable[byte6 | (byte4 << 4)];
            base64[litCount + 2] = encodeTable[byte3 << 2];
            base64[litCount + 3] = '=';
        }
        return new String(base64);
    }

    public static byte[] decode(String raw) {
        byte[] decodedData = null;
        if (raw != null) {
            char[] base64Data = raw.toCharArray();
            int len = 0;
            if (base64Data != null) {
                // Strip whitespace in place; len becomes the count of remaining characters
                int length = base64Data.length;
                int idx = 0;
                while (idx < length) {
                    int idx2;
                    char c = base64Data[idx];
                    // Only these four characters are skipped; any other non-alphabet character is
                    // kept and then fails the alphabet checks below.
                    boolean base64Spaces = c == ' ' || c == '\r' || c == '\n' || c == '\t';
                    if (base64Spaces) {
                        idx2 = len;
                    } else {
                        idx2 = len + 1;
                        base64Data[len] = base64Data[idx];
                    }
                    idx++;
                    len = idx2;
                }
            }
            // After stripping, anything other than whole 4-character quanta is rejected, so "TWF"
            // returns null. An empty or whitespace-only string returns an empty array.
            if (len % 4 != 0) {
                return null;
            }
            int numberQuanta = len / 4;
            if (numberQuanta == 0) {
                return new byte[0];
            }
            // Sized for full quanta; when the last quantum is padded, a shorter copy is returned
            // instead.
            byte[] decodedData2 = new byte[(numberQuanta * 3)];
            int nowIndex = 0;
            int len2 = 0;
            int sere = 0;
            // Every quantum except the last must be four alphabet characters, so a '=' in the
            // middle of the text returns null.
            while (len2 < numberQuanta - 1) {
                int idx3 = sere + 1;
                char i0 = base64Data[sere];
                if (isBase64Char(i0)) {
                    sere = idx3 + 1;
                    char i1 = base64Data[idx3];
                    if (isBase64Char(i1)) {
                        idx3 = sere + 1;
                        char i2 = base64Data[sere];
                        if (isBase64Char(i2)) {
                            sere = idx3 + 1;
                            char i3 = base64Data[idx3];
                            if (isBase64Char(i3)) {
                                byte b0 = decodeTable[i0];
                                byte b1 = decodeTable[i1];
                                byte b2 = decodeTable[i2];
                                byte b3 = decodeTable[i3];
                                idx3 = nowIndex + 1;
                                // This reverses the encoder: "TWFu" gives 19, 22, 5, 46, then (19
                                // << 2) | (22 >> 4) = 77, (6 << 4) | (5 >> 2) = 97, and (5 << 6) |
                                // 46 = 366, which the byte cast cuts to 110.
                                decodedData2[nowIndex] = (byte) ((b0 << 2) | (b1 >> 4));
                                nowIndex = idx3 + 1;
                                decodedData2[idx3] = (byte) ((((b1 & 15) << 4) | ((b2 >> 2) & 15)));
                                idx3 = nowIndex + 1;
                                decodedData2[nowIndex] = (byte) ((b2 << 6) | b3);
                                len2++;
                                nowIndex = idx3;
                                continue;
                            }
                        }
                    }
                }
                return null;
            }
            // The last quantum may carry one or two padding characters
            int i02 = sere + 1;
            char tri0 = base64Data[sere];
            if (!isBase64Char(tri0)) {
                return null;
            }
            sere = i02 + 1;
            char tri1 = base64Data[i02];
            if (!isBase64Char(tri1)) {
                return null;
            }
            byte b02 = (byte) decodeTable[tri0];
            byte b12 = (byte) decodeTable[tri1];
            char i22 = base64Data[sere];
            i02 = sere + 1;
            char i32 = base64Data[i02];
            // With no padding, all three bytes of the final quantum are written and the full-size
            // array is returned.
            if (isBase64Char(i22) && isBase64Char(i32)) {
                byte b22 = (byte) decodeTable[i22];
                byte b32 = (byte) decodeTable[i32];
                sere = nowIndex + 1;
                decodedData2[nowIndex] = (byte) ((b02 << 2) | (b12 >> 4));
                decodedData2[sere] = (byte) ((((b12 & 15) << 4) | ((b22 >> 2) & 15)));
                int i = sere + 1;
                decodedData2[i] = (byte) (b32 | (b22 << 6));
                return decodedData2;
            } else if (isPadding(i22) && isPadding(i32)) {
                // With "==" only 8 bits are real, so the low 4 bits of the second value must be
                // zero, as the encoder writes them. "TQ==" passes ('Q' is 16) and yields 77, while
                // "TR==" returns null.
                if ((b12 & 15) != 0) {
                    return null;
                }
                // After the loop, len2 is numberQuanta - 1 and nowIndex is len2 * 3, so the last
                // slot holds the single decoded byte.
                decodedData = new byte[((len2 * 3) + 1)];
                System.arraycopy(decodedData2, 0, decodedData, 0, len2 * 3);
                decodedData[nowIndex] = (byte) ((b02 << 2) | (b12 >> 4));
                return decodedData;
            } else if (isPadding(i22) || !isPadding(i32)) {
                return null;
            } else {
                byte b22 = (byte) decodeTable[i22];
                // With one '=' the quantum carries 16 bits, so the low 2 bits of the third value
                // must be zero.
                if ((b22 & 3) != 0) {
                    return null;
                }
                decodedData = new byte[((len2 * 3) + 2)];
                System.arraycopy(decodedData2, 0, decodedData, 0, len2 * 3);
                decodedData[nowIndex] = (byte) ((b02 << 2) | (b12 >> 4));
                decodedData[nowIndex + 1] = (byte) ((((b12 & 15) << 4) | ((b22 >> 2) & 15)));
                return decodedData;
            }
        } else {
            return null;
        }
    }
}
