/*
 * Holds the fixed set of URI schemes the bridge accepts and answers whether a scheme is one of
 * them by exact, case-sensitive comparison.
 */
package app.jsbridge.dispatch;

import android.text.TextUtils;

/**
 * 允许的scheme白名单
 */
public class SchemeWhitelist {


    //scheme
    public static final String[] schemes = new String[]{"mtec", "mtcommand", "mtwallet"};

    public static boolean isAllowedScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) return false;
        for (String item : schemes) {
            if (scheme.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
