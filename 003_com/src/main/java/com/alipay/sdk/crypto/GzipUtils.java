/*
 * Compresses and decompresses whole byte arrays in memory in the GZIP format, copying through a
 * 4096-byte buffer. Each method opens its streams inside try and closes them in finally, ignoring
 * close failures. Read and format errors propagate to the caller as IOException.
 */
package com.alipay.sdk.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
    /**
     * This is the chunk size for copying; it bounds each read, not the size of the data handled.
     */
    private static final int BUFFER_SIZE = 4096;

    public static byte[] compress(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream zos = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            baos = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(baos);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int count = bais.read(buffer);
                if (count == -1) {
                    break;
                }
                zos.write(buffer, 0, count);
            }
            // finish writes the remaining compressed data and the GZIP trailer into baos, so
            // toByteArray must come after it or the result would be truncated.
            zos.flush();
            zos.finish();
            return baos.toByteArray();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e2) {
                }
            }
            // Closing zos after finish writes nothing new, and closing a ByteArrayOutputStream has
            // no effect, so the close order here does not change the result.
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    public static byte[] decompress(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = null;
        GZIPInputStream zis = null;
        ByteArrayOutputStream baos = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            // The constructor reads the GZIP header at once, so input that is not GZIP fails here
            // with an IOException before any data is copied.
            zis = new GZIPInputStream(bais);
            byte[] buf = new byte[BUFFER_SIZE];
            baos = new ByteArrayOutputStream();
            while (true) {
                // read returns -1 only at the end of the compressed stream; a truncated stream
                // raises EOFException instead.
                int count = zis.read(buf, 0, BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
                baos.write(buf, 0, count);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e2) {
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e3) {
                }
            }
        }
    }
}
