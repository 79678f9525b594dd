/*
 * Collects app and device facts through static calls that never throw for a null context, since
 * each getter falls back to 0 or an empty string instead. The two version getters share one
 * package lookup, and the remaining values come straight from the platform's locale and build
 * fields.
 */
package lib.mobile.pay.internal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The app and device facts that the pay server receives with each call.
 */
public final class DeviceInfo {

    /**
     * Returns null rather than throwing when the package lookup fails, including on runtime
     * errors, so both version getters turn any failure into their default.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getDisplayName(Context context) {
        if (context == null) return "";
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the release version string, such as "13", not an OS name.
     */
    public static String getOsName() {
        return Build.VERSION.RELEASE;
    }
}
