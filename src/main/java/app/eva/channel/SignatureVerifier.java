/*
 * Checks that the channel payload text was signed with the private key that matches a bundled RSA
 * public key. loadPublicKey decodes a Base64 X.509 key from assets, and verify checks an
 * MD5withRSA signature over the text's UTF-8 bytes. On any error the methods return null or false
 * instead of throwing.
 */
package app.eva.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {

    public static PublicKey loadPublicKey(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("eva/public.key");
            byte[] ret = new byte[is.available()];
            is.read(ret);
            // Get the public key
            byte[] publicKeyBuffer = Base64.decode(ret, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                    publicKeyBuffer);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached on any read or key-parsing error, which makes every later verify call return
        // false.
        return null;
    }

    public static boolean verify(String data, byte[] signatureData, PublicKey publicKey) {
        // Empty text, a missing or empty signature, or a null key all give false without trying
        // the check.
        if (!TextUtils.isEmpty(data) && signatureData != null && signatureData.length > 0 && publicKey != null) {
            try {
                // The check succeeds only when these bytes match exactly what was signed, and
                // readPayload also decodes the block as UTF-8.
                byte[] dataBuffer = data.getBytes("UTF-8");
                Signature signature = Signature.getInstance("MD5withRSA");
                signature.initVerify(publicKey);
                signature.update(dataBuffer);
                return signature.verify(signatureData);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

}
