/*
 * Treats null, "" and the literal text "null" as empty.
 */
package app.image.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmptyOrNull(String string) {
        return TextUtils.isEmpty(string) || "null".equals(string);
    }

}
