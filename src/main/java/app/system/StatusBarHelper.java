/*
 * Sets status bar visibility flags, bar color and icon darkness for an Activity. The static block
 * looks up vendor dark-icon hooks by reflection. Any hook it cannot find stays null, and later
 * calls check for that and return false instead of throwing. setLightStatusBar and
 * setTranslucentStatusBar choose flags by SDK level and pass them to the apply methods. Those
 * methods set the bar color and finish by calling setDarkStatusBarIcons with true or false.
 * getStatusBarHeight caches its result in a static field.
 */
package app.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.dalvovia.R;

import lib.modules.base.util.display.DensityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {
    /**
     * This is Window.setExtraFlags(int, int) found by reflection; it is null when the platform
     * lacks it.
     */
    public static Method extraFlagsMethod;
    public static int statusBarHeight;
    public static Class miuiLayoutParamsClass;
    public static Field extraFlagField;
    public static Method statusBarDarkIconMethod;

    static {
        // Each lookup group has its own try, so one failing leaves the other usable. If the second
        // group fails part way, the earlier fields stay set and the later ones stay null.
        try {
            Method m = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
            statusBarDarkIconMethod = m;
        } catch (Exception e) {
            // 系统不支持时忽略
        }

        try {
            miuiLayoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            extraFlagField = miuiLayoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            extraFlagField.setAccessible(true);
            extraFlagsMethod = Window.class.getMethod("setExtraFlags", int.class, int.class);
        } catch (Exception e) {
            // 系统不支持时忽略
        }
    }

    /**
     * 设置状态栏图标深浅色
     * 若当前系统版本<21时，不做任何操作；
     * 小米中 SDK >= 23时，添加绘制系统栏背景的标记，并通过 extra flags 设置；
     * 魅族通过 setStatusBarDarkIcon 设置；
     * 设置成功且 SDK < 23时，设置透明背景。
     *
     * @param activity 需要设置的 Activity
     * @param isDark   文字及图标是否为深色
     */
    @SuppressLint("NewApi")
    public static void setDarkStatusBarIcons(Activity activity, boolean isDark) {
        // Below API 21 nothing changes. The two vendor checks are separate ifs, so both can run on
        // one device.
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (isMiuiDevice()) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // The bar turns transparent only if the reflective call succeeded and the SDK is 21 or
            // 22; from 23 up the color is left as is.
            if (setMiuiDarkFlags(activity.getWindow(), isDark) && sdkVersion < Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
        if (isFlymeDevice()) {
            if (invokeStatusBarDarkIcon(activity, isDark) && sdkVersion < Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    public static int getStatusBarHeight() {
        // 获得状态栏高度
        if (statusBarHeight == 0) {
            Context context = BaseApplication.getApplication();
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
            }
            if (statusBarHeight == 0) {
                statusBarHeight = DensityUtils.dpToPx(25.0F);
            }
        }
        return statusBarHeight;
    }

    // ::==============================::
    // :: specify brands to set ::
    // ::==============================::

    public static boolean isFlymeDevice() {
        return Build.MANUFACTURER.equals("");
    }

    public static boolean isMiuiDevice() {
        return Build.MANUFACTURER.equals("");
    }

    /**
     * 通过小米的 extra flags 设置状态栏图标深浅色.
     *
     * @param window  需要设置的窗口
     * @param isDarkStatusBarIcon 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiDarkFlags(Window window, boolean isDarkStatusBarIcon) {
        // All three reflected members and the window must be non-null; otherwise the method
        // returns false and the window is untouched.
        if (extraFlagField != null && extraFlagsMethod != null && miuiLayoutParamsClass != null && window != null) {
            try {
                // The constant is read from a static field, so the object argument plays no part
                // in the value.
                int darkFlag = extraFlagField.getInt(miuiLayoutParamsClass);
                // The dark flag is always the second argument. It is also the first when dark
                // icons are wanted, and 0 is the first otherwise. Any reflection failure falls
                // through to false.
                extraFlagsMethod.invoke(window, isDarkStatusBarIcon ? darkFlag : 0, darkFlag);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    // ::=================================::
    // :: set current activity to be light ::
    // ::=================================::

    /**
     * 判断手机系统版本是否为5.0及以上。
     *
     * @return boolean 5.0及以上返回true
     */
    public static boolean isLollipopOrAbove() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 反射设置魅族的状态栏图标深浅色。
     *
     * @param activity 需要设置的activity
     * @param isDark   文字及图标是否为深色
     * @return boolean 成功设置返回true
     */
    public static boolean invokeStatusBarDarkIcon(
            Activity activity, boolean isDark) {
        // Returns true only when the method exists and the call does not throw.
        // setDarkStatusBarIcons relies on that to decide on the transparent color.
        if (statusBarDarkIconMethod != null) {
            try {
                statusBarDarkIconMethod.invoke(activity, isDark);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 设置高亮状态栏字体
     */
    public static void setLightStatusBar(Activity activity) {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        // From API 23 the light-status-bar flag is added, which asks for dark icons. Below that,
        // only the layout flags are set, so content draws behind the bar.
        int visibility = sdkInt >= Build.VERSION_CODES.M ?
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        applyLightStatusBarFlags(activity, visibility);
    }

    public static void applyLightStatusBarFlags(Activity activity, int systemUiVisibility) {
        // Does nothing for a null activity or below API 21. A null window skips the flags and
        // color, but setDarkStatusBarIcons still runs.
        if (isLollipopOrAbove() && activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && sdkInt < Build.VERSION_CODES.M) {
                    // On API 21 and 22, which lack the light-bar flag, the bar takes the
                    // R.color.white_e resource color instead of transparent.
                    window.setStatusBarColor(
                            activity.getResources().getColor(R.color.white_e));
                } else if (sdkInt >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }

            // Requests dark icons from the vendor hooks to match the light bar.
            StatusBarHelper.setDarkStatusBarIcons(activity, true);
        }
    }

    // ::=================================::
    // :: set current activity to be translucent ::
    // ::=================================::

    /**
     * 设置高暗状态栏字体
     */
    public static void setTranslucentStatusBar(Activity activity) {
        // Uses only the layout flags, without the light-bar flag, so icons stay light while
        // content extends under the bar.
        applyStatusBarFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void applyStatusBarFlags(Activity activity, int systemUiVisibility) {
        if (isLollipopOrAbove()) {
            View decorView = null;
            // A null activity or window throws inside this chain; the exception is caught and the
            // method returns with nothing changed.
            try {
                decorView = activity.getWindow().getDecorView();
            } catch (Exception e) {

            }
            if (decorView == null) {
                return;
            }
            decorView.setSystemUiVisibility(
                    systemUiVisibility);
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && sdkInt < Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // Requests light icons from the vendor hooks, the reverse of applyLightStatusBarFlags.
            StatusBarHelper.setDarkStatusBarIcons(activity, false);
        }
    }
}
