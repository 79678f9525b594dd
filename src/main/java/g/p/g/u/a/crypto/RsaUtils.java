/*
 * Encrypts data with an RSA public key supplied as Base64 X.509 text. The input is cut into pieces
 * small enough for PKCS#1 padding, and the encrypted blocks are joined in order. A helper closes
 * streams and logs close errors instead of throwing them.
 */
package g.p.g.u.a.crypto;

import android.util.Base64;

import androidx.annotation.RestrictTo;

import app.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RsaUtils {

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
        }
    }

    /**
     * Errors in key parsing or cipher setup propagate to the caller; the finally block only cleans
     * up the output stream.
     */
    public static byte[] rsaEncrypt(String publicKeyBase64, byte[] data) throws Exception {
        byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int dataSize = data.length;
        int offset = 0;
        int index = 0;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // Limit on plaintext per doFinal call; a 250-byte input is encrypted as chunks of 117,
            // 117 and 16 bytes, each producing one full RSA block.
            int maxSize = 117;
            byte[] buffer;
            while (dataSize - offset > 0) {
                if (dataSize - offset > maxSize) {
                    buffer = cipher.doFinal(data, offset, maxSize);
                } else {
                    buffer = cipher.doFinal(data, offset, dataSize - offset);
                }
                bos.write(buffer, 0, buffer.length);
                index++;
                // The offset is recomputed from the chunk count instead of being added to, which
                // gives the same value because every chunk except the last is exactly maxSize.
                offset = index * maxSize;
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(bos);
        }
    }

}
