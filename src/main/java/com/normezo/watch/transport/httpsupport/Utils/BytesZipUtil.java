/*
 * Gunzips a byte array entirely in memory, copying through a 4096-byte buffer until the stream
 * reports its end.
 */
package com.normezo.watch.transport.httpsupport.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class BytesZipUtil {

    private BytesZipUtil() {
    }

    /**
     * Unpacks gzip bytes; null when there are none or they are not gzip.
     */
    public static byte[] unGZip(byte[] data) {
        if (data == null) {
            return null;
        }
        // The constructor reads the gzip header at once, so bytes that are not gzip, an empty
        // array included, throw IOException here and the method returns null. try-with-resources
        // closes the stream on both paths.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
