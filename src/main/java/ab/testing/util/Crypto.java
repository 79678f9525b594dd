package ab.testing.util;

import crypto.rsa.AesCipher;

/**
 * AES of the AB-testing protocol bodies (the key is the app's AB AES key).
 */
public final class Crypto {
    private Crypto() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return AesCipher.encrypt(key, data);
    }

    /** The decrypted text (UTF-8), or null if it can't be decrypted. */
    public static String decrypt(byte[] data, byte[] key) {
        byte[] plain = AesCipher.decrypt(key, data);
        return plain == null ? null : new String(plain, java.nio.charset.StandardCharsets.UTF_8);
    }
}
