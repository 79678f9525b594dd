/*
 * Builds a "heightxwidth" string for the default display and caches the first successful result in
 * a static. Helpers read status and navigation bar heights from the platform's dimension
 * resources.
 */
package camera.statistics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public final class ScreenInfo {

    /**
     * Stays empty until getScreenResolution succeeds. The "0x0" fallbacks are returned without
     * being cached, so a later call tries again.
     */
    public static String cachedResolution;

    public static int getNavigationBarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Reads the noncompat width and height fields by reflection. If either lookup fails, both
     * slots fall back to widthPixels and heightPixels. A null argument gives {0, 0}.
     */
    public static int[] getRealSize(DisplayMetrics dm) {
        int[] result = new int[2];
        if (dm == null) {
            return result;
        }
        try {
            Field widthField = dm.getClass().getDeclaredField("noncompatWidthPixels");
            widthField.setAccessible(true);
            result[0] = (Integer) widthField.get(dm);
            Field heightField = dm.getClass().getDeclaredField("noncompatHeightPixels");
            heightField.setAccessible(true);
            result[1] = (Integer) heightField.get(dm);
        } catch (Exception ignored) {
            result[0] = dm.widthPixels;
            result[1] = dm.heightPixels;
        }
        return result;
    }

    @NonNull
    public static String getScreenResolution(Context context) {
        if (!TextUtils.isEmpty(cachedResolution)) {
            return cachedResolution;
        }

        if (context == null) {
            return "0x0";
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == wm) {
            return "0x0";
        }
        Display display = wm.getDefaultDisplay();
        if (null == display) {
            return "0x0";
        }
        DisplayMetrics dm = new DisplayMetrics();
        String retRes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
            final int[] realSize = getRealSize(dm);
            // Height comes first: a display 1080 wide and 2400 tall gives "2400x1080".
            retRes = realSize[1] + "x" + realSize[0];
        } else {
            display.getMetrics(dm);
            // On older levels the status and navigation bar heights are added to the reported
            // height, and the width is used as reported.
            retRes = (dm.heightPixels + getStatusBarHeight(context) + getNavigationBarHeight(context)) + "x"
                    + dm.widthPixels;
        }
        cachedResolution = retRes;
        return cachedResolution;
    }

    public static int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
