/*
 * Detects HarmonyOS through reflection and reports the OS version, locale, fingerprint and Wi-Fi
 * state. isHarmonyOs asks the BuildEx class for its OS brand. getHarmonyVersion then reads a
 * system property, and getOsVersion chooses between that and Build.VERSION.RELEASE. Both
 * reflective helpers return null when a class or method is missing, so elsewhere the checks come
 * out false or empty. getWifiName asks WifiManager only after the permission check and the Wi-Fi
 * transport check pass.
 */
package app.device.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

/** OS facts the payloads carry, HarmonyOS included (read through its build-ex class when present). */
public final class HarmonyUtils {
    private HarmonyUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHarmonyOs() {
        // The match ignores case, and a null from buildEx never matches.
        return "harmony".equalsIgnoreCase(buildEx("getOsBrand"));
    }

    /** The HarmonyOS version, or "" elsewhere. */
    public static String getHarmonyVersion() {
        String version = isHarmonyOs() ? systemProperty("hw_sc.build.platform.version") : null;
        return version == null ? "" : version;
    }

    public static String getOsVersion(Context context) {
        // On HarmonyOS the result is "" when the version property is missing; it does not fall
        // back to the Android release.
        return isHarmonyOs() ? getHarmonyVersion() : Build.VERSION.RELEASE;
    }

    public static String getLocaleName() {
        return Locale.getDefault().toString();
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as not Wi-Fi. The capabilities are checked only for the Wi-Fi
        // transport.
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The connected Wi-Fi's name without quotes, or defaultName when unknown or not allowed. */
    public static String getWifiName(Context context, String defaultName) {
        if (!hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE) || !isWifi(context)) {
            return defaultName;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID is the platform's placeholder for a name it won't report. Like a null SSID,
        // it maps to defaultName.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return defaultName;
        }
        // The platform quotes UTF-8 names, so "\"Home\"" becomes "Home".
        return ssid.replace("\"", "");
    }

    private static String buildEx(String method) {
        try {
            Class<?> cls = Class.forName("com.huawei.system.BuildEx");
            Method m = cls.getMethod(method);
            // The class is passed as the receiver, which is ignored for a static method.
            Object value = m.invoke(cls);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static String systemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // The receiver is null because SystemProperties.get is static. This class is reached
            // only through reflection.
            return (String) cls.getMethod("get", String.class).invoke(null, key);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
