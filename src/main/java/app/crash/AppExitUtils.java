/*
 * Reads this app's package information and its process exit history through the platform package
 * and activity managers. getPackageInfo stores the version name it fetches in VersionCache, and
 * getVersionName reads that cache, doing one lookup first when it is empty. getAppExitInfo keeps
 * the timestamp of the last exit record it returned in shared preferences, so later calls only
 * return newer records.
 */
package app.crash;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import app.file.PrefsHelper;

import app.log.Logger2;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AppExitUtils {

    /**
     * 获取 android 包信息
     */
    public static PackageInfo getPackageInfo(@NonNull Context context, int flags) {
        // Any failure yields null and leaves the cached version name unchanged.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), flags);
            VersionCache.setVersionName(packageInfo);
            return packageInfo;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * 尝试获取 app exit info.
     *
     * @return 只有 android 11 及以上才返回数据
     */
    @Nullable
    @RequiresApi(Build.VERSION_CODES.R)
    public static ApplicationExitInfo getAppExitInfo(Context context, int maxNum) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            // 获取上一次读取的时间戳
            long createLts = (Long) PrefsHelper.getInstance(context).get("cr_ae_lts", 0L);
            // Pid 0 asks for records of every process of this package, up to maxNum. The loop
            // returns the first record, in the order the platform lists them, that passes all
            // three filters.
            List<ApplicationExitInfo> infos = am.getHistoricalProcessExitReasons(
                    getPackageName(context), 0, maxNum);
            for (int i = 0; i < infos.size(); i++) {
                ApplicationExitInfo info = infos.get(i);
                if (info == null) {
                    continue;
                }
                byte[] bytes = info.getProcessStateSummary();
                if (bytes == null) {
                    continue;
                }

                // 正常 summary 只有 16
                if (bytes.length != 16) {
                    Logger2.debugFormat("aei", "unknown summary len = " + bytes.length);
                    continue;
                }

                // 只返回比上次读取更新的记录
                long createTs = info.getTimestamp();
                // Example: with 1000 stored, a record stamped 1500 is returned and 1500 is saved,
                // while records stamped 1000 or 900 are skipped. A later call then skips the 1500
                // record as well.
                if (createTs <= createLts) {
                    continue;
                }

                // The timestamp is saved before returning, so the record counts as read even if
                // the caller ignores it.
                PrefsHelper.getInstance(context).put("cr_ae_lts", createTs);

                return info;
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * 缓存的版本名
     */
    public static class VersionCache {
        /**
         * Null or empty makes getVersionName query the package manager again.
         */
        public static String versionName;

        /**
         * 设置版本号
         */
        public static void setVersionName(PackageInfo packageInfo) {
            if (packageInfo == null) {
                return;
            }
            String packageName = packageInfo.packageName;
            int versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        }
    }

    /**
     * 获取对外版本
     */
    public static String getVersionName(@NonNull Context context) {
        // If the lookup fails, the cache stays empty, null is returned, and the next call tries
        // again.
        if (TextUtils.isEmpty(VersionCache.versionName)) {
            getPackageInfo(context, 0);
        }
        return VersionCache.versionName;
    }
}
