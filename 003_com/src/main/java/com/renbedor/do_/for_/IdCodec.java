/*
 * Wraps AesHexCipher for identifiers. encodeBytes first turns bytes into text with TextCodec using
 * option 2, then encrypts that text. encode and decode pass strings straight through and return
 * null on failure.
 */
package com.renbedor.do_.for_;

import com.renbedor.do_.do_.do_.AesHexCipher;
import com.renbedor.do_.do_.do_.TextCodec;

public class IdCodec {

    public  String encodeBytes(final byte[] bytes) {
        String text = TextCodec.toText(bytes, 2);

        return AesHexCipher.encrypt(text);
    }

    public  String encode(String text) {
        return AesHexCipher.encrypt(text);
    }


    public String decode(String secret) {
        return AesHexCipher.decrypt(secret);
    }
}
