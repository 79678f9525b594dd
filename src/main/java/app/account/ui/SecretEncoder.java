/*
 * Wraps the secret library's encode call, returning the encoded text, or null for null or empty
 * input or when encoding throws, which is only logged.
 */
package app.account.ui;

import android.text.TextUtils;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.secret.MtSecret;

public class SecretEncoder {

    public static String encode(String value, boolean signature) {
        String result = null;

        if(!TextUtils.isEmpty(value)) {
            try{
                result = MtSecret.ToolMtEncode(value, signature);
            }catch(Throwable e) {
                MeltaZaLog.error(e.toString());
            }
        }

        return result;
    }
}
