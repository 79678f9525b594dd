/*
 * requireNonNull throws NullPointerException with the given message for null and also for an empty
 * String, and otherwise returns its argument for chaining.
 */
package app.pay.errors;

import android.text.TextUtils;

public class Preconditions {

    public static <T> T requireNonNull(T param, String msg) {
        if (param == null || (param instanceof String && TextUtils.isEmpty((String) param))) {
            throw new NullPointerException(msg);
        }
        return param;
    }
}
