/*
 * Rescales the application and activity display metrics so the screen width equals a fixed number
 * of design units, while keeping the user's font scale. The first call records the system density
 * and scaled density in static fields. It also registers a callback that refreshes the scaled
 * density when the configuration changes. Each call then writes a new density, scaledDensity and
 * densityDpi into both sets of metrics.
 */
package app.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class ScreenAdapter {

    public static float density;
    public static float scaledDensity;

    public static float setScaledDensity(float scaledDensity) {
        ScreenAdapter.scaledDensity = scaledDensity;
        return scaledDensity;
    }

    public static void adaptScreen(@NonNull Activity activity) {
        adaptScreenWithDesignWidth(activity, false);
    }

    /**
     * 按设计稿宽度（默认375，bigDesingWidth时为667）重设application与activity的density、scaledDensity、densityDpi
     */
    public static void adaptScreenWithDesignWidth(@NonNull final Activity activity, boolean bigDesingWidth) {
        final Application application = activity.getApplication();
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        // The originals are captured only once, because later calls overwrite dm.density and
        // reading it again would stack the scaling.
        if (density == 0) {
            density = dm.density;
            setScaledDensity(dm.scaledDensity);
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    if (configuration != null && configuration.fontScale > 0) {
                        setScaledDensity(application.getResources().getDisplayMetrics().scaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        float targetDensity;
        if (bigDesingWidth) {
            targetDensity = dm.widthPixels / 667f;
        } else targetDensity = dm.widthPixels / 375f;
        // Worked example: a 1080-pixel-wide screen gives 1080 / 375 = 2.88. With system density
        // 3.0 and scaled density 3.3, the text density becomes 2.88 × 1.1 = 3.168, and densityDpi
        // is (int)(160 × 2.88) = 460.
        float targetScaledDensity = targetDensity * (scaledDensity / density);
        int targetDensityDpi = (int) (160 * targetDensity);

        dm.density = targetDensity;
        dm.scaledDensity = targetScaledDensity;
        dm.densityDpi = targetDensityDpi;

        final DisplayMetrics appDm = activity.getResources().getDisplayMetrics();
        appDm.density = targetDensity;
        appDm.scaledDensity = targetScaledDensity;
        appDm.densityDpi = targetDensityDpi;
    }
}
