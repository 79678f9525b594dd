/*
 * Hashes a string's bytes with MessageDigest and prints the digest as a base-36 number.
 */
package app.image.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String digestToBase36(String result) {
        byte[] bs = digest(result.getBytes());
        // The bytes are read as a signed two's-complement number, so abs() removes any minus sign:
        // {0xFF} is -1, printed as 1.
        return new BigInteger(bs).abs().toString(36);
    }

    public static byte[] digest(byte[] bs) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(bs);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            WebLog.logInfo(e.getMessage());
        }
        return digest;
    }
}
