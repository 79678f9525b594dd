/*
 * Reads the running app's own package info through the package manager of the application that
 * BaseApplication holds. It gives the version name, and the version name joined with the long
 * version code. It also asks the same package manager whether another package is installed. Each
 * call looks the info up again, since nothing is cached.
 */
package app.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import android.app.Application;

import com.renvozo.library.application.BaseApplication;

/**
 * This app's version and the apps installed beside it.
 */
public final class AppInfo2 {

    private AppInfo2() {
    }

    private static PackageInfo ownPackage() {
        try {
            Application app = BaseApplication.getApplication();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            // Any exception during the lookup ends here, so the getters below return "" instead of
            // throwing.
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = ownPackage();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getApkVersionName() {
        return getVersionName();
    }

    /** The version name with the version code, e.g. "1.0.3.104". */
    public static String getFullVersionName() {
        PackageInfo info = ownPackage();
        // A package whose versionName is null still gets its code appended, giving ".104".
        return info == null ? "" : getVersionName() + "." + info.getLongVersionCode();
    }

    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
