/*
 * Converts strings to and from gzip-compressed text. compress encodes the text as UTF-8, gzips it
 * in memory and hands the bytes to StringBytesCodec's encoder. decompress runs StringBytesCodec's
 * decoder, gunzips the result and decodes it as UTF-8. Both methods close their streams in finally
 * blocks that log and swallow close failures, while errors from the compression itself reach the
 * caller as IOException.
 */
package com.elrotro.mgarden.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static String compress(String str) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(outputStream);
            // A null input is compressed as the empty string, so compress does not fail on null.
            if (str == null) str = "";
            gzip.write(str.getBytes("utf-8"));
            gzip.flush();
            // Closing the gzip stream writes its trailer, so it has to happen before the buffer is
            // read out.
            gzip.close();
            return StringBytesCodec.getEncoder().fromBytes(outputStream.toByteArray());
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String decompress(String compressed) throws IOException {
        // If the decoded bytes are not gzip data, the GZIPInputStream constructor throws an
        // IOException to the caller.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(StringBytesCodec.getDecoder().toBytes(compressed));
        GZIPInputStream gunzip = null;
        byte[] buffer = new byte[4096];
        int offset = -1;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            gunzip = new GZIPInputStream(inputStream);
            // Output is collected in chunks of up to 4096 bytes until read returns -1 at the end
            // of the gzip data.
            while ((offset = gunzip.read(buffer)) != -1) {
                b.write(buffer, 0, offset);
            }
            // decode once so that characters split across reads stay intact
            return new String(b.toByteArray(), "utf-8");
        } finally {
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
