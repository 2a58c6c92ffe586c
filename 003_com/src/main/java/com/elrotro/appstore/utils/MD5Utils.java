package com.elrotro.appstore.utils;

import com.elrotro.mgarden.utils.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex (the garden's {@link HashUtils}), of a string or of a file's bytes.
 */
public class MD5Utils {

    public static String MD5(String content) {
        return HashUtils.md5(content);
    }

    public static String getMd5ByFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            return new String(HashUtils.toHex(digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
