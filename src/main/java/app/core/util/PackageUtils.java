/*
 * Reads the app's own package name, version code, version name and label through PackageManager,
 * always using the context from FinanceSdk.getContext(). getCurrentPackageInfo looks the package
 * up by its own name. The other methods fall back to empty text or 0 when that lookup yields null.
 */
package app.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.finance.FinanceSdk;

public class PackageUtils {
    /**
     * get App name
     */
    public static synchronized String getAppName() {
        try {
            PackageInfo packageInfo = getCurrentPackageInfo();
            // labelRes is a string resource id; a null package info or a missing resource lands in
            // the catch and gives an empty name.
            int label = packageInfo.applicationInfo.labelRes;
            return FinanceSdk.getContext().getResources().getString(label);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 返回当前程序包名
     */
    public static String getPackageName() {
        PackageInfo info = getCurrentPackageInfo();
        if (info == null) {
            return "";
        }
        return info.packageName;
    }

    /**
     * @return 返回versionCode
     */
    public static int getVersionCode() {
        PackageInfo info = getCurrentPackageInfo();
        if (info == null) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * @return 返回versionName
     */
    public static String getVersionName() {
        PackageInfo info = getCurrentPackageInfo();
        if (info == null) {
            return "";
        }
        return info.versionName;
    }


    /**
     * 获取当前包信息
     *
     * @return null if error occurs.
     */
    public static PackageInfo getCurrentPackageInfo() {
        Context ctx = FinanceSdk.getContext();
        return getPackageInfoByName(ctx.getPackageName());
    }

    public static PackageInfo getPackageInfoByName(String packageName) {
        PackageInfo info = null;
        try {
            // A missing package is reported as null rather than as an exception, so callers must
            // check for it.
            info = FinanceSdk.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }
}
