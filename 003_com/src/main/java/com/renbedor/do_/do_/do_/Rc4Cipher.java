/*
 * Applies the RC4 stream cipher. crypt builds a fresh key schedule on every call, then XORs the
 * input with the keystream in place. Running it twice on the same data restores the input. A null
 * input gives null, and so does a key schedule that throws while it is built.
 */
package com.renbedor.do_.do_.do_;

public class Rc4Cipher {
    public static byte[] crypt(byte[] messageByte) {
        byte[] encryptedKey = null;
        if (messageByte == null) {
            return encryptedKey;
        }
        KeyState stateKey = createKeyState("");
        if (stateKey == null) {
            return encryptedKey;
        }
        return applyKeystream(messageByte, stateKey);
    }

    /**
     * Key scheduling starts from the identity permutation and swaps each S[i] with S[j], where j =
     * (j + key char + S[i]) mod 256. Any exception discards the state and returns null.
     */
    private static KeyState createKeyState(String encryptionKey) {
        KeyState stateKey = null;
        if (encryptionKey != null) {
            stateKey = new KeyState();
            for (int i = 0; i < 256; i++) {
                stateKey.stateBox[i] = i;
            }
            stateKey.iIndex = 0;
            stateKey.jIndex = 0;
            int keyPos = 0;
            int j = 0;
            try {
                // The update clause wraps keyPos after keyPos++ so it cycles through the key
                // characters.
                for (int i = 0; i < 256; i += 1, keyPos %= encryptionKey.length()) {
                    j = (j + (encryptionKey.charAt(keyPos) + stateKey.stateBox[i])) % 256;
                    int tmp = stateKey.stateBox[i];
                    stateKey.stateBox[i] = stateKey.stateBox[j];
                    stateKey.stateBox[j] = tmp;
                    keyPos++;
                }
            } catch (Exception ex) {
                stateKey = null;
            }
        }
        return stateKey;
    }

    /**
     * The keystream stage overwrites messageByte itself and returns that same array. It stores i
     * and j back into the state after the loop.
     */
    private static byte[] applyKeystream(byte[] messageByte, KeyState stateKey) {
        byte[] completedKey = null;
        if ((messageByte == null) || (stateKey == null)) {
            return completedKey;
        }
        int iIndex = stateKey.iIndex;
        int jIndex = stateKey.jIndex;
        int inputLen = messageByte.length;
        for (int i = 0; i < inputLen; i++) {
            iIndex = (iIndex + 1) % 256;
            jIndex = (jIndex + stateKey.stateBox[iIndex]) % 256;
            int tmp = stateKey.stateBox[iIndex];
            stateKey.stateBox[iIndex] = stateKey.stateBox[jIndex];
            stateKey.stateBox[jIndex] = tmp;
            // Each keystream byte is S[(S[i] + S[j]) mod 256], taken after the swap.
            int keyIndex = (stateKey.stateBox[iIndex] + stateKey.stateBox[jIndex]) % 256;
            byte encryptedByte = (byte) (messageByte[i] ^ stateKey.stateBox[keyIndex]);
            messageByte[i] = encryptedByte;
        }
        stateKey.iIndex = iIndex;
        stateKey.jIndex = jIndex;
        return messageByte;
    }

    /**
     * Holds the 256-entry permutation and the two stream indices that applyKeystream advances.
     */
    private static class KeyState {

        public int[] stateBox = new int[256];
        public int iIndex;
        public int jIndex;
    }
}
