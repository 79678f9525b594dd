/*
 * Gathers facts about the running app and device: the current process name and whether it is the
 * main process, runtime bitness, the caller's identity, locale, signing certificate hash, timezone
 * offset and version info. The process name is resolved once and kept in processNameCache. Package
 * details come from PackageManager and are written into the nested AppInfoCache, so later version
 * and signature lookups can skip the query. Main-process checks compare the resolved process name
 * with the manifest process name from getProcessNameOrPackage.
 */
package app.device.info;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.PrivacyControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import storage.config.AnalyticsConfig;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AppInfoUtils {

    /**
     * Shared result of getProcessName. While it is null, each call repeats the whole lookup chain.
     */
    @Nullable
    public static String processNameCache;

    public static boolean isMainProcess(Context context) {
        return AppInfoUtils.checkProcess(context, true, true);
    }

    public static boolean isMainProcessWithFlag(Context context, boolean needShowLog) {
        return AppInfoUtils.checkProcess(context, needShowLog, true);
    }

    /**
     * Returns the error argument when no non-empty process name can be found. Otherwise it returns
     * true only on an exact match with the manifest process name. For example, a process named
     * "pkg:remote" against a manifest name of "pkg" gives false.
     */
    public static boolean checkProcess(Context context, boolean needShowLog, boolean error) {
        String processName = getProcessName(context, needShowLog);
        boolean defaultValue = error;
        if (processName != null && processName.length() > 0) {
            defaultValue = AppInfoUtils.getProcessNameOrPackage(context).equals(processName);
        }
        return defaultValue;
    }

    /**
     * Boxed so that null can report that an exception occurred. API 23 and later ask Process
     * directly; older releases fall back to is64BitRuntime.
     */
    public static Boolean is64Bit(@Nullable Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Process.is64Bit();
            }
            return is64BitRuntime(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 通过 art 库是否位于 lib64 判断运行时位数，失败时根据 CPU ABI 判断
     */
    public static boolean is64BitRuntime(@Nullable Context context) {
        // Calls the hidden ClassLoader.findLibrary by reflection to find where the "art" native
        // library would load from. A null context throws here, which also lands in the ABI
        // fallback below.
        try {
            ClassLoader classLoader = context.getApplicationContext().getClassLoader();
            Method e = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            Object path = e.invoke(classLoader, "art");
            return path instanceof String && ((String)path).contains("lib64");
        } catch (Exception e) {
            // Only an ABI name containing "arm64" counts as 64-bit in this fallback. Any other ABI
            // yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] abis = Build.SUPPORTED_ABIS;

                for (String abi : abis) {
                    if(abi != null && abi.contains("arm64")) {
                        return true;
                    }
                }

                return false;
            } else {
                return Build.CPU_ABI.contains("arm64");
            }
        }
    }

    /**
     * Maps the Binder caller's uid to its packages and compares only the first one with this app's
     * process or package name. If the uid has no packages, the result is false.
     */
    public static boolean isCallerSameApp(Context context) {
        int uid = Binder.getCallingUid();
        String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
        return packageNames != null && packageNames.length > 0 && packageNames[0].equals(getProcessNameOrPackage(context));
    }

    @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
    @Nullable
    public static String getProcessName(@Nullable Context context, boolean needShowLog) {
        if (processNameCache != null) {
            return processNameCache;
        }
        // API 28 and later expose the name directly. The result is cached even if it is null, so
        // later calls return that cached null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processNameCache = Application.getProcessName();
            return processNameCache;
        }
        Class<?> activityThread;
        try {
            // Passing false loads ActivityThread without running its static initializers.
            activityThread = Class.forName("android.app.ActivityThread", false,
                    AppInfoUtils.class.getClassLoader());
        } catch (final Throwable e) {
            return processNameCache;
        }
        try {
            // First strategy: the static currentProcessName. If it throws or returns a non-String,
            // control falls through to the instance lookup.
            Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
            getProcessName.setAccessible(true);
            Object result = getProcessName.invoke(null);
            if (result instanceof String) {
                processNameCache = (String) result;
                return processNameCache;
            }
        } catch (final Throwable e) {//NOPMD
            // ignore
        }

        Object activity_thread;
        try {
            // Second strategy needs the current ActivityThread instance. If that cannot be
            // obtained, the still-null cache is returned without trying cmdline.
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            activity_thread = currentActivityThread.invoke(null);
        } catch (final Throwable e) {
            return processNameCache;
        }
        try {
            Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            Object result = getProcessName.invoke(activity_thread);
            if (result instanceof String) {
                processNameCache = (String) result;
                return processNameCache;
            }
        } catch (final Throwable e) {//NOPMD
            // ignore
        }

        //未获取到进程名 采用备用方案
        processNameCache = getProcessCmdline();
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }

        // Null here means every strategy failed, so the next call runs them all again.
        return processNameCache;
    }

    /**
     * 获取应用进程名
     */
    @Nullable
    public static String getProcessCmdline() {
        BufferedReader bufferedReader = null;
        try {
            // Reads the first line of this process's /proc cmdline file. trim also strips trailing
            // NUL padding because it removes every character up to U+0020. An empty file makes
            // readLine return null; the resulting exception is caught and null is returned.
            File file = new File("/proc/" + Process.myPid() + "/" + "cmdline");
            bufferedReader = new BufferedReader(new FileReader(file));
            return bufferedReader.readLine().trim();
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * Either empty part becomes "Non", so getLocaleString yields something like "en_US" or
     * "Non_Non".
     */
    public static String[] getLocaleParts() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        return new String[]{TextUtils.isEmpty(language) ? "Non" : language,
                TextUtils.isEmpty(country) ? "Non" : country};
    }

    public static String getLocaleString() {
        String[] locales = getLocaleParts();
        return String.format("%s_%s", locales[0], locales[1]);
    }

    @NonNull
    public static String getProcessNameOrPackage(@NonNull final Context context) {
        // Uses the manifest process name, falling back to the package name when none is set.
        String processName = context.getApplicationInfo().processName;
        return processName != null ? processName : context.getPackageName();
    }

    @Nullable
    public static PackageInfo getPackageInfo4(@NonNull Context context, int flag) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
            AppInfoCache.cacheInfo(packageInfo);
            return packageInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static cache shared across callers. A versionCode of 0 or an empty versionName is treated as
     * "not loaded yet".
     */
    public static class AppInfoCache {
        public static String signatureHash;
        public static String versionName;
        public static int versionCode;

        /**
         * Only the version fields are written here. signatureHash is set solely by
         * getSignatureHash.
         */
        public static void cacheInfo(PackageInfo packageInfo) {
            if (packageInfo == null) {
                return;
            }
            String packageName = packageInfo.packageName;
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        }
    }

    /**
     * Returns the cached hash when it is non-empty. Otherwise it hashes the first signature's
     * bytes with HashUtils. An empty or failed hash is not cached, so the next call retries the
     * lookup.
     */
    public static String getSignatureHash(Context ctx) {
        String signatureHash = AppInfoCache.signatureHash;
        if (!TextUtils.isEmpty(AppInfoCache.signatureHash)) {
            return signatureHash;
        }

        PackageInfo packageInfo = getPackageInfo4(ctx, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length < 1) {
            return null;
        }

        String hash = HashUtils.hash(signatures[0].toByteArray());
        if (!TextUtils.isEmpty(hash)) {
            AppInfoCache.signatureHash = hash;
            return hash;
        }

        return null;
    }

    public static String getTimezoneGmtOffset() {
        String gmtOffset = null;
        try {
            TimeZone timezone = TimeZone.getDefault();
            if (timezone != null) {
                int offsetMillis = timezone.getRawOffset();
                // The raw offset ignores daylight saving, and the conversion truncates toward zero
                // to whole hours. For example, +5:30 (19,800,000 ms) becomes "GMT+5", -3:30
                // becomes "GMT-3", and UTC gives "GMT+0".
                int offsetHour = (int) TimeUnit.HOURS.convert(offsetMillis, TimeUnit.MILLISECONDS);
                char symbol = '+';
                if (offsetHour < 0) {
                    offsetHour = -offsetHour;
                    symbol = '-';
                }

                gmtOffset = "GMT" + symbol + offsetHour;
            }
        } catch (Throwable th) {
            return null;
        }

        return gmtOffset;
    }

    public static String getTimezoneIfAllowed(AnalyticsConfig config) {
        // A null config counts as not allowed.
        if (config == null || !config.isControlAllowed(PrivacyControl.C_TIMEZONE)) {
            return null;
        }

        return getTimezoneGmtOffset();
    }

    public static int getVersionCode(@NonNull Context ctx) {
        // While the cached code is 0, every call queries PackageManager again. If the query fails,
        // 0 is returned.
        if (AppInfoCache.versionCode == 0) {
            getPackageInfo4(ctx, 0);
        }

        return AppInfoCache.versionCode;
    }

    public static String getVersionName(@NonNull Context ctx) {
        // May return null if the query fails or the package has no version name.
        if (TextUtils.isEmpty(AppInfoCache.versionName)) {
            getPackageInfo4(ctx, 0);
        }
        return AppInfoCache.versionName;
    }

}
