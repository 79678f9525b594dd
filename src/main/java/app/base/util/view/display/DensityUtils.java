package app.base.util.view.display;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** dp to px with the system's display metrics. */
    public static int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px (rounded) with the system's display metrics. */
    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    /** dp to whole px, at least 1 px for a positive size. */
    public static int dpToPxSize(float dp) {
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px == 0 && dp > 0 ? 1 : px;
    }

    /** The same as {@link #dp2px(float)}: px of dp at the default (system) density. */
    public static int densityDpDefault(float dp) {
        return dip2px(dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int pxToDp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
