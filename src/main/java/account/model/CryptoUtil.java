/*
 * Three static helpers with no shared state: encryptAes turns text into Base64 AES ciphertext
 * under a password, md5Hex returns an MD5 digest as lowercase hex, and toHex, which md5Hex calls,
 * maps bytes to uppercase hex through the hexDigits table.
 */
package account.model;

import com.renvozo.library.account.util.MeltaZaLog;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Desc:  加解密工具
 */
public class CryptoUtil {

    /**
     * The key is the 32-byte SHA-256 of the password, so a password of any length gives an AES-256
     * key. A fresh random 16-byte IV is put in front of the CBC ciphertext, and the whole is
     * Base64 encoded without line breaks. For example, a 5-byte input pads to 16 cipher bytes,
     * giving 32 bytes in all and 44 Base64 characters. On any exception the input is returned
     * unchanged.
     */
    public static String encryptAes(String input, String aesPwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(aesPwd.getBytes());
            // 生成随机向量
            SecureRandom secureRandom = new SecureRandom();
            byte[] iv = new byte[16];
            secureRandom.nextBytes(iv);
            // 生成密钥
            SecretKeySpec sks = new SecretKeySpec(bytes, "AES");
            IvParameterSpec ivp = new IvParameterSpec(iv);
            // 加密
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivp);
            byte[] res = cipher.doFinal(input.getBytes());
            byte[] iv_res = new byte[res.length + 16];
            System.arraycopy(iv, 0, iv_res, 0, 16);
            System.arraycopy(res, 0, iv_res, 16, res.length);
            return Base64.encodeToString(iv_res, Base64.NO_WRAP);
        } catch (Exception e) {
            MeltaZaLog.debug(e.toString());
        }
        return input;

    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if MD5 is not
     * available.
     */
    public static String md5Hex(String input) {
        String md5 = "";
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bytes = md.digest(input.getBytes());
            //把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            md5 = CryptoUtil.toHex(bytes);
            return md5.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            MeltaZaLog.error(e.toString(), e);
        }
        return md5;
    }

    /**
     * Masking with 0xf0 before the unsigned shift keeps the index between 0 and 15 even for
     * negative bytes, so byte 0xA7 gives 'A' then '7'. The output is uppercase and twice the input
     * length.
     */
    public static String toHex(byte[] buffers) {
        StringBuilder sb = new StringBuilder(buffers.length * 2);
        for (byte buffer : buffers) {
            sb.append(CryptoUtil.hexDigits[(buffer & 0xf0) >>> 4]);
            sb.append(CryptoUtil.hexDigits[buffer & 0x0f]);
        }
        return sb.toString();
    }

    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

}
