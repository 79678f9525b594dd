/*
 * Reports connectivity, carrier and build display text for payloads. The static checkActiveNetwork
 * flag lets callers turn off the connectivity check, after which isNetworkAvailable and
 * isCollectionAllowed return true without asking the system. getNetworkType follows the
 * network-type privacy control, treats a null config as allowed, and maps the active network to
 * "none", "wifi" or "mobile".
 */
package app.device.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import storage.config.AnalyticsConfig;

/**
 * Network and build facts for the analytics payloads.
 */
public final class IdGenerator {
    /**
     * Volatile, so a change made on one thread is seen by the next check on any other thread. The
     * flag starts true.
     */
    private static volatile boolean checkActiveNetwork = true;

    private IdGenerator() {
    }

    public static void setCheckActiveNetwork(boolean enabled) {
        checkActiveNetwork = enabled;
    }

    /** With the check off the network counts as available. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (!checkActiveNetwork) {
            // The system check is skipped, so even a null context gives true here.
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            // A null context throws inside the try and, like any failure, counts as no network.
            return false;
        }
    }

    /** Uploads of collected data need a network. */
    public static boolean isCollectionAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || (config != null && !config.isControlAllowed(PrivacyControl.C_NETWORK_TYPE))) {
            return fallback;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // A disconnected device gives "none", not the fallback. The fallback covers a
                // disallowed control, a null context or a thrown error.
                return "none";
            }
            // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static String getCarrier(Context context, String fallback, AnalyticsConfig config) {
        if (context == null) {
            return fallback;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            // An empty or null operator name gives the fallback. No privacy control is read.
            return TextUtils.isEmpty(name) ? fallback : name;
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static String getBuildInfo(Context context, String fallback, AnalyticsConfig config) {
        // Uses Build.DISPLAY; context and config are ignored.
        return TextUtils.isEmpty(Build.DISPLAY) ? fallback : Build.DISPLAY;
    }
}
