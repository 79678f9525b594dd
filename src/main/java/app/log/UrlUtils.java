/*
 * Cuts a URL at its first ?, so a/b?x=1 gives a/b, and empty input gives "".
 */
package app.log;

import android.text.TextUtils;

public class UrlUtils {
    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return url.replaceAll("\\?.*", "");
        }
    }
}
