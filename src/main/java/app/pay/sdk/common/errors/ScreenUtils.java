/*
 * Converts dp to pixels and reads the screen width, both from the context's display metrics.
 */
package app.pay.sdk.common.errors;

import android.content.Context;

/**
 * Sizes of the cashier sheet.
 */
public final class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, which gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
