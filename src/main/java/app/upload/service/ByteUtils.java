/*
 * Helpers for upload requests: CRC-32 checksums over a whole array, a file or a slice, URL-safe
 * Base64 without line breaks, and joining strings. Every method is static and keeps no state.
 */
package app.upload.service;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Checksums and URL-safe Base64 for the upload requests.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** The text's UTF-8 bytes (the APM packet's iv and AES key are texts). */
    public static byte[] toBytes(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * A null array is treated as empty and yields the CRC-32 of no bytes, which is 0.
     */
    public static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        if (data != null) {
            crc.update(data, 0, data.length);
        }
        return crc.getValue();
    }

    public static long fileCrc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            // read returns -1 at end of file, which ends the loop; the 64 KiB buffer keeps memory
            // flat however large the file is.
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        }
        return crc.getValue();
    }

    /** CRC-32 of length bytes of data from offset. */
    public static long rangeCrc32(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        // offset and length must lie inside data, or CRC32.update throws.
        crc.update(data, offset, length);
        return crc.getValue();
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] data) {
        // URL_SAFE swaps + and / for - and _, padding stays, and decode must use the same flags to
        // read the text back.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String join(String[] parts, String separator) {
        return join(java.util.Arrays.asList(parts), separator);
    }

    public static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The separator goes in only once some text exists, so a leading empty part adds none:
            // ["", "a"] joined with "," gives "a".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
