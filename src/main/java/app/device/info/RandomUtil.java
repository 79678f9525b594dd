/*
 * Builds random numbers, ids and strings from one shared SecureRandom, with an atomic counter that
 * makes each id from this process distinct.
 */
package app.device.info;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** Random ids and keys of the SDK. */
public final class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] ALPHANUMERIC =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private RandomUtil() {
    }

    public static long nextRandom() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the result always lies in
        // 0..Long.MAX_VALUE.
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }

    /** A unique id: time, a per-process sequence and randomness. */
    public static String nextId() {
        // The time is written in base 36 to keep it short; the sequence number separates ids made
        // in the same millisecond.
        return Long.toString(System.currentTimeMillis(), 36) + '-' + SEQUENCE.incrementAndGet() + '-'
                + UUID.randomUUID().toString().substring(0, 8);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String randomString(int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            out.append(ALPHANUMERIC[RANDOM.nextInt(ALPHANUMERIC.length)]);
        }
        return out.toString();
    }

    /** length hex digits. */
    public static String randomHex(int length) {
        // Rounds up to whole bytes, so an odd length still has enough random bits: length 5 draws
        // 3 bytes and the encoded text is cut back to 5 characters.
        byte[] bytes = new byte[(length + 1) / 2];
        RANDOM.nextBytes(bytes);
        return HexUtils.encodeHex(bytes).substring(0, length);
    }

    public static String randomHexString(int length) {
        return randomHex(length);
    }
}
