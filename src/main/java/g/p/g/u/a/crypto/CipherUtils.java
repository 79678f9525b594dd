/*
 * Supplies the symmetric side of upload packing: AES encryption of a byte array under a caller
 * key, and a 32-character random string, drawn with SecureRandom, used as the source of a
 * per-packet key.
 */
package g.p.g.u.a.crypto;

import androidx.annotation.RestrictTo;

import app.log.Logger2;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CipherUtils {

    /**
     * Alphabet of 62 ASCII characters that randomString indexes uniformly.
     */
    public static final byte[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
    public static final Random RANDOM = new SecureRandom();

    public static byte[] encryptAes(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Failures are logged and turned into an empty array, so callers get neither null nor
            // an exception.
            Logger2.logException(e);
            return new byte[0];
        }
    }

    public static String randomString() {
        StringBuilder builder = new StringBuilder();
        int length = CHARS.length;
        for (int i = 0; i < 32; i++) {
            builder.append((char) CHARS[RANDOM.nextInt(length)]);
        }
        return builder.toString();
    }
}
