/*
 * Encrypts a UTF-8 string with an RSA public key supplied as Base64 text of an X.509 encoding,
 * using PKCS#1 padding. The text is split into chunks no longer than the cipher's reported block
 * size. Each chunk is encrypted by its own doFinal call, and the ciphertexts are concatenated. Any
 * Exception yields null.
 */
package com.alipay.sdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {
    public static byte[] rsaEncrypt(String cleartext, String publicKey) {
        ByteArrayOutputStream baos = null;
        try {
            byte[] keyByte = Base64Codec.decode(publicKey);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyByte));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key);
            byte[] textBytes = cleartext.getBytes("UTF-8");
            int blobLen = cipher.getBlockSize();
            baos = new ByteArrayOutputStream();
            // Encrypt block by block, the last block may be shorter
            int i = 0;
            // For example, if getBlockSize reported 117, a 200-byte text would be encrypted as 117
            // bytes and then 83. Empty text skips the loop and returns an empty array.
            while (i < textBytes.length) {
                if (textBytes.length - i < blobLen) {
                    blobLen = textBytes.length - i;
                }
                // doFinal resets the cipher to its initialized state, so the same instance can
                // encrypt the next chunk.
                baos.write(cipher.doFinal(textBytes, i, blobLen));
                i += blobLen;
            }
            byte[] toByteArray = baos.toByteArray();
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
            return toByteArray;
        } catch (Exception e2) {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e3) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e4) {
                }
            }
            // Throwables that are not Exceptions are rethrown after the stream is closed.
            throw th;
        }
    }
}
