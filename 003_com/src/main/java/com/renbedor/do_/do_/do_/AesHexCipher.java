/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns the ciphertext as uppercase
 * hex, and decrypt reverses this. Both public methods get the key from getKey, run a cipher
 * helper, then convert between bytes and hex. Any exception inside either one is caught and turns
 * into a null result. Text is turned into bytes and back with the platform default charset.
 */
package com.renbedor.do_.do_.do_;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {

    /**
     * Returns null when the key lookup or the cipher throws, and also when cleartext is null,
     * because the resulting NullPointerException is caught.
     */
    public static String encrypt(String cleartext) {
        String result = null;
        byte[] rawKey = null;
        try {
            rawKey = getKey();
            byte[] encrypted = encryptBytes(rawKey, cleartext.getBytes());
            if (encrypted != null) {
                result = bytesToHex(encrypted);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns null for malformed hex, a failed key lookup, or ciphertext whose padding does not
     * check out under the key.
     */
    public static String decrypt(String encrypted) {
        String result = null;
        try {
            byte[] rawKey = getKey();
            byte[] enc = hexToBytes(encrypted);
            byte[] clear = decryptBytes(rawKey, enc);
            result = new String(clear);
        } catch (Exception e) {
        }
        return result;
    }

    // The AES key is obtained by running the embedded bytes through RC4.
    private static byte[] getKey() throws Exception {
        return Rc4Cipher.crypt(new byte[]{});
    }

    private static byte[] encryptBytes(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a new zeroed array one cipher block long, and decryptBytes builds the same
        // one; changing either side alone breaks round trips.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Reads two characters per byte and ignores a trailing odd character, so "0A1" gives {0x0A};
     * "FF" parses to 255 and casts to -1.
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int v = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16);
            result[i] = (byte) v;
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        String result = "";
        if (bytes == null) {
            result = "";
        } else {
            int len = bytes.length;
            StringBuffer buffer = new StringBuffer(len * 2);
            for (int i = 0; i < len; i++) {
                appendHexByte(buffer, bytes[i]);
            }
            result = buffer.toString();
        }
        return result;
    }

    private static void appendHexByte(StringBuffer buffer, byte key) {
        String hex = "0123456789ABCDEF";
        // The mask after the shift drops sign extension: for byte -1, (key >> 4) is -1, and & 0x0f
        // gives 15, so "FF" is appended.
        buffer.append(hex.charAt((key >> 4) & 0x0f)).append(hex.charAt(key & 0x0f));
    }
}
