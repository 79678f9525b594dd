/*
 * Builds 16-byte AES IVs from text seeds, encrypts bytes with AES in CBC mode, and makes random
 * strings from a 62-character letter-and-digit alphabet using SecureRandom.
 */
package app.core.util;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static final byte[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();

    public static int defaultLength = 32;

    /**
     * 生成AES的IV参数
     */
    public static IvParameterSpec createIv(String ivSeed) {
        String seed = ivSeed == null ? "" : ivSeed;
        StringBuffer ivText = new StringBuffer(16);
        ivText.append(seed);
        // Short seeds are padded with '0' and long ones are cut, so seed "abc" gives
        // "abc0000000000000" and a 20-character seed keeps only its first 16 characters.
        while (ivText.length() < 16) {
            ivText.append("0");
        }
        // 超出部分抛弃
        if (ivText.length() > 16) {
            ivText.setLength(16);
        }

        byte[] iv = null;
        try {
            iv = ivText.toString().getBytes("UTF-8"); // 仅限于UTF-8下的单字节编码字符
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new IvParameterSpec(iv);
    }

    @Nullable
    public static byte[] encrypt(byte[] key, byte[] data) {
        SecretKeySpec secretKey;
        Cipher cipher;
        try {
            secretKey = new SecretKeySpec(key, "AES");
            // The IV comes from createIv with an empty seed. A key that is not a valid AES length,
            // or any other failure, makes init or doFinal throw, and the method then returns null.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), createIv(""));
            byte[] result = cipher.doFinal(data);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String randomString(int length) {
        if (length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each character is drawn independently and uniformly from alphabet, so randomDefault
        // yields 32 such characters.
        Random random = new SecureRandom();
        int size = alphabet.length;
        for (int i = 0; i < length; ++i) {
            sb.append((char) alphabet[random.nextInt(size)]);
        }
        return sb.toString();
    }

    public static String randomDefault() {
        return randomString(defaultLength);
    }
}
