/*
 * Checks a downloaded file against an MD5 carried in its URL. computeFileMd5 hashes the file into
 * lowercase hex, and getMd5FromUrl reads the md5 query parameter. verifyMd5 RSA-decrypts that
 * parameter with a public key from createRsaCipher and compares it with the hash. verifyFileMd5
 * chains these steps and returns false at the first missing piece; the cipher is built lazily and
 * cached in a static field shared by all callers.
 */
package app.account.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.secret.MtSecret;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class FileMd5Verifier {
    /**
     * Set lazily by verifyMd5; it stays null while creation fails, so each later call tries again.
     */
    public static Cipher cipher = null;
    public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String computeFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        StringBuffer stringBuffer;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            // The whole file is memory-mapped read-only and fed to the digest in a single update.
            instance.update(fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, file.length()));
            byte[] digest = instance.digest();
            int length = instance.digest().length;
            stringBuffer = new StringBuffer(length * 2);
            for (int i = 0; i < length; i++) {
                char[] digits = hexDigits;
                // Each digest byte becomes two hex characters, high nibble first: byte 0xA3 gives
                // 'a' then '3'. The masks also strip the sign extension of negative bytes.
                char high = digits[(digest[i] & 240) >> 4];
                char low = digits[digest[i] & 15];
                stringBuffer.append(high);
                stringBuffer.append(low);
            }
        } catch (Exception unused) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }
            return null;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }
            throw th;
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            MeltaZaLog.error(e.toString(), e);
        }
        return stringBuffer.toString();
    }

    public static Cipher createRsaCipher(Context context) {
        try {
            KeyFactory instance = KeyFactory.getInstance("RSA");
            Cipher instance2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The key comes from a string resource passed through
            // MtSecret.ToolMtEncode, then is Base64-decoded (flag 0 is Base64.DEFAULT) into an
            // X.509 public key.
            instance2.init(2, instance.generatePublic(new X509EncodedKeySpec(Base64.decode(MtSecret.ToolMtEncode(context.getString(R.string.account_rsa_public_key), false), 0))));
            return instance2;
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
            // Failures are logged and null is returned, so verifyMd5 then fails on the null cipher
            // and returns false.
            return null;
        }
    }

    public static String getMd5FromUrl(String url) {
        // Returns null when the URL has no md5 query parameter.
        return Uri.parse(url).getQueryParameter("md5");
    }

    public static boolean verifyFileMd5(Context context, File file, String url) {
        if (!file.exists()) {
            return false;
        }
        String computeFileMd5 = computeFileMd5(file);
        if (TextUtils.isEmpty(computeFileMd5)) {
            return false;
        }
        String md5FromUrl = getMd5FromUrl(url);
        // A missing md5 parameter counts as a mismatch.
        return !TextUtils.isEmpty(md5FromUrl) && verifyMd5(context, computeFileMd5, md5FromUrl);
    }

    // The expected md5 is RSA-encrypted and Base64-encoded; it is decrypted with the public key and compared.
    public static boolean verifyMd5(Context context, String fileMd5, String encryptedMd5) {
        try {
            if (cipher == null) {
                cipher = createRsaCipher(context);
            }
            byte[] decoded = Base64.decode(encryptedMd5, 0);
            byte[] decrypted = cipher.doFinal(decoded);
            // The decrypted bytes are decoded with the platform default charset and compared
            // exactly, so the expected value must be in the same lowercase hex form that
            // computeFileMd5 produces.
            return TextUtils.equals(fileMd5, new String(decrypted));
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
            return false;
        }
    }
}
