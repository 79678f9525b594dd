/*
 * Gathers the app's storage usage and hands it to a StatsCallback. reportStatsInternal can first
 * skip all work when the timestamp stored under "ssdlt" is under a day old. It can then collect
 * per-directory cache sizes through FileUtils2. Finally it asks the system for code, data and
 * cache bytes. Below API 26 this uses PackageManager.getPackageSizeInfo through reflection; from
 * API 26 it uses StorageStatsManager. Exceptions thrown while setting this up reach onError, while
 * the legacy result arrives later through an observer callback.
 */
package app.storage.stats;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import app.log.Logger2;
import app.file.FileUtils2;
import app.file.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

/**
 * 默认更新存储统计信息的间隔为一天
 * <p>
 * Below Android O, use PackageManager.getPackageSizeInfo.
 * For Android O and above, use StorageStatsManager.queryStatsForUid.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class StorageStatsHelper {

    /**
     * onStats may run from the legacy observer callback rather than inside the reportStats call.
     * cacheDirs is empty when whitelist traversal is off.
     */
    public interface StatsCallback {
        /**
         * @param cacheDirs 各缓存目录的大小
         */
        void onStats(long codeSize, long dataSize, long cacheSize, HashMap<String, Long> cacheDirs);

        void onError(Exception e);
    }

    /**
     * 距离上次存储统计是否超过一天
     */
    public static boolean isStatsExpired(Context context) {
        PrefsHelper prefsHelper = PrefsHelper.getInstance(context);
        // A missing key yields 0, so the first check is always expired; the stored value must be a
        // Long for the cast. 86400000 ms is 24 hours.
        long lastUpdateTimestamp = (Long) prefsHelper.get("ssdlt", 0L);
        return (System.currentTimeMillis() - lastUpdateTimestamp) >= 86400000L;
    }

    /**
     * 获取存储信息
     */
    public static void reportStats(Context context, StatsCallback callback, boolean shouldCheckInterval, @Nullable String rootDir, long sizeThreshold, long sizeLimit, int dashboardSize) {
        // Public entry point that always traverses the whitelisted cache directories.
        reportStatsInternal(context, callback, shouldCheckInterval, rootDir, sizeThreshold, sizeLimit, dashboardSize, true);
    }

    /**
     * 获取存储信息
     *
     * @param shouldCheckInterval      true 距离上次存储统计超过一天 则更新缓存目录信息
     * @param rootDir                  遍历的目录
     * @param sizeThreshold            文件大小阈值
     * @param sizeLimit                总的文件大小限制
     * @param specifiedDashboardLength 文件夹大小显示多少名
     */
    public static void reportStatsInternal(Context context, StatsCallback callback, boolean shouldCheckInterval, @Nullable String rootDir, long sizeThreshold, long sizeLimit, int specifiedDashboardLength, boolean shouldTraverseWhitelist) {
        try {
            if (shouldCheckInterval) {
                //未超过时间间隔 则返回
                if (!isStatsExpired(context)) {
                    // Returns without calling the callback at all, so a caller sees neither stats
                    // nor an error.
                    return;
                }
            }
            HashMap<String, Long> cacheSize;
            // When false, onStats still reports totals but with an empty directory map.
            if (shouldTraverseWhitelist) {
                //遍历白名单缓存目录
                cacheSize = FileUtils2.collectCacheSizes(context, rootDir, sizeThreshold, sizeLimit, specifiedDashboardLength);
            } else {
                //不收集白名单目录 只获取总信息
                cacheSize = new HashMap<>();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //Android O之前 codeSize dataSize cacheSize单位：Byte
                queryStatsLegacy(context, callback, cacheSize);
            } else {
                //Android O开始 appSize dataSize cacheSize单位：Byte
                queryStatsApi26(context, callback, cacheSize);
            }
        } catch (Exception e) {
            // Catches reflection failures, missing packages, I/O errors and errors from
            // FileUtils2; with a null callback they are dropped.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void queryStatsApi26(Context context, StatsCallback callback, HashMap<String, Long> cacheDirs) throws IOException, PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        StorageStatsManager storageStatsManager =
                (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Points at the entry named after the package inside the data directory's parent. If it
        // does not exist, neither onStats nor onError is called.
        File packageSourceDir = new File(context.getDataDir().getParent(), packageName);
        if (packageSourceDir.exists()) {
            // queryStatsForUid needs the UUID of the volume holding the app's files.
            UUID storageUuid = storageManager.getUuidForPath(packageSourceDir);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Stats are per uid, and getAppBytes is passed in the codeSize slot of onStats.
            StorageStats storageStats = storageStatsManager.queryStatsForUid(storageUuid, appInfo.uid);
            if (storageStats != null) {
                if (callback != null) {
                    callback.onStats(storageStats.getAppBytes(), storageStats.getDataBytes(),
                            storageStats.getCacheBytes(), cacheDirs);
                }
            } else {
                // A null result is reported as a NullPointerException so callers get exactly one
                // callback.
                if (callback != null) {
                    callback.onError(new NullPointerException("storageStats is null!"));
                }
            }
        }
    }

    public static void queryStatsLegacy(Context context, final StatsCallback callback, final HashMap<String, Long> cacheDirs) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String packageName = context.getPackageName();
        // Looks up the method reflectively. If it is absent, NoSuchMethodException propagates to
        // reportStatsInternal's catch.
        Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        getPackageSizeInfo.invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                // succeeded is only logged; onStats is called with pStats either way.
                Logger2.debug("API", "success=%b", succeeded);
                if (callback != null) {
                    callback.onStats(pStats.codeSize, pStats.dataSize, pStats.cacheSize, cacheDirs);
                }
            }
        });
    }

}
