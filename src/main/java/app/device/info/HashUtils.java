package app.device.info;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests of the SDK: MD5 of text as lower-case hex, and MD5 of bytes (the 16-byte signs of the frames). */
public final class HashUtils {
    private HashUtils() {
    }

    /** MD5 of text as 32 hex digits; null or empty text gives "". */
    public static String md5(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return HexUtils.encodeHex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String toMd5(String text) {
        return md5(text);
    }

    /** MD5 of text as hex; null gives "". */
    public static String hash(String text) {
        return text == null ? "" : hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        return HexUtils.encodeHex(digest(data));
    }

    /** MD5 of data: 16 bytes, the size of the body-sign field of the request frames. */
    public static byte[] digest(byte[] data) {
        return digest("MD5", data);
    }

    /** MD5 of text in base 36 (a short file-name-safe key). */
    public static String digestToBase36(String text) {
        return new BigInteger(1, digest("MD5", text.getBytes(StandardCharsets.UTF_8))).toString(36);
    }

    public static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
