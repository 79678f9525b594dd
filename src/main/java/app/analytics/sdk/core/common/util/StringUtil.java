package app.analytics.sdk.core.common.util;

import android.text.TextUtils;

/**
 * String helpers of the analytics SDK.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Null and empty are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(TextUtils.isEmpty(a) ? null : a, TextUtils.isEmpty(b) ? null : b);
    }
}
