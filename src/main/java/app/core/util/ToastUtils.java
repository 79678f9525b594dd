/*
 * Shows short toasts through the context from FinanceSdk.getContext(), either from a string
 * resource or from text, optionally centered.
 */
package app.core.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.finance.FinanceSdk;

public class ToastUtils {
    public static void showToast(@StringRes int resId) {
        Toast.makeText(FinanceSdk.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(FinanceSdk.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        try {
            final Toast toast = Toast.makeText(FinanceSdk.getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught here; any other failure still propagates to
            // the caller.
            e.printStackTrace();
        }
    }
}
