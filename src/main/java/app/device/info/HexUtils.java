/*
 * Converts between bytes and lower-case hex text, and XORs bytes with a repeating key. HashUtils
 * uses encodeHex to format its digests.
 */
package app.device.info;

/** Hex text and bytes. */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    public static String encodeHex(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Example: byte 0xA5 is -91. The shift carries the sign bits, but the mask leaves 0xA,
            // so the output is "a5".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(out);
    }

    /** Two hex digits a byte; an odd trailing digit is ignored, a non-hex digit throws. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // The length is halved with truncation: "abc" gives one byte, and the trailing "c" is
        // never read.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not hex: " + hex);
            }
            // Example: "1f" gives hi 1 and lo 15, so the byte is 0x1f.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /** data XOR key, the key repeated; an empty key leaves data as it is. */
    public static byte[] xorWithKey(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Example: data {1,2,3} with key {1,2} wraps at index 2 to key[0], giving {0,0,2}.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] xorWithKey(byte[] data, String key) {
        // A null key reaches the byte overload as null, so data comes back unchanged.
        return xorWithKey(data, key == null ? null : key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
