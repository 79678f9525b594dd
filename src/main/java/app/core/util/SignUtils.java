/*
 * Builds a request signature by joining the non-empty parameters in key order, appending a static
 * salt, and hashing the result with HashUtils.md5.
 */
package app.core.util;

import android.text.TextUtils;

import app.device.info.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils {
    public static String salt = "";

    /**
     * default sign method: sorted params followed by the salt, signed by MD5 (HashUtils)
     */
    public static String signParams(Map<String, String> params) {
        return buildSignString(params, "", "");
    }

    public static String buildSignString(Map<String, String> params, String splitnSign, String splitnSort) {
        if (params == null) {
            return "";
        }
        List<String> keys = sortedKeys(params);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < keys.size(); ++i) {
            String value = params.get(keys.get(i));
            // A null or empty value is skipped together with its key and both separators. With
            // separators "=" and "&", {b=2, a=1, c=""} becomes "a=1&b=2&" before the salt is
            // added.
            if (!TextUtils.isEmpty(value)) {
                sb.append(keys.get(i));
                sb.append(splitnSign);
                sb.append(value);
                sb.append(splitnSort);
            }
        }
        sb.append(salt);
        return HashUtils.md5(sb.toString());
    }


    public static List<String> sortedKeys(Map<String, String> params) {
        // Keys are sorted by String.compareTo, so the order is case-sensitive and uppercase
        // letters come before lowercase.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys, (str1, str2) -> {
            if (str1 == null) return 0;
            return str1.compareTo(str2);
        });
        return keys;
    }

}
