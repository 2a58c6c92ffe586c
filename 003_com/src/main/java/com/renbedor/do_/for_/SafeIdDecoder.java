/*
 * Decrypts AES-hex text through AesHexCipher. decryptSafely also runs the decrypted text through
 * TextCodec.fromText with option 0 and builds a string from the resulting bytes.
 */
package com.renbedor.do_.for_;

import com.renbedor.do_.do_.do_.AesHexCipher;
import com.renbedor.do_.do_.do_.StringUtils;
import com.renbedor.do_.do_.do_.TextCodec;

public class SafeIdDecoder {

    public String decrypt(String encryptedText) {
        return AesHexCipher.decrypt(encryptedText);
    }

    /**
     * Returns null when decryption fails or yields empty text, and also when TextCodec rejects the
     * text with IllegalArgumentException.
     */
    public String decryptSafely(String encryptedText) {
        String text = AesHexCipher.decrypt(encryptedText);
        if (!StringUtils.isEmpty(text)) {
            String clearText = null;
            try {
                byte[] decoded = TextCodec.fromText(text, 0);
                clearText = new String(decoded);
            } catch (IllegalArgumentException e) {
            }
            return clearText;
        }
        return null;
    }
}
