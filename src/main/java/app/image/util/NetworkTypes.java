/*
 * Works out a label for the device's current connection from ConnectivityManager and
 * TelephonyManager: Wi-Fi, one of several cellular radio-type labels, or a default that the caller
 * supplies. getNetworkName is the top entry. It checks permissions and picks Wi-Fi from the active
 * network's transports. For cellular it goes through getNetworkTypeName, which reads the raw type
 * with getNetworkType, and getNetworkType upgrades LTE to NR through refineNetworkType. Where a
 * per-subscription answer is wanted, reflection reaches hidden TelephonyManager and ServiceState
 * methods, each with a public fallback, and no state is kept between calls.
 */
package app.image.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkTypes {
    /**
     * The service state is read only on API 29 and up with READ_PHONE_STATE granted. Otherwise,
     * and on any failure, the given type comes back unchanged; NR is returned only when the state
     * text shows an NR link.
     */
    public static int refineNetworkType(Context context, int sensitiveType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return sensitiveType;
        } else if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return sensitiveType;
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ServiceState serviceState = null;
                int subId = getDefaultDataSubId();
                if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    serviceState = telephonyManager.getServiceState();
                } else {
                    try {
                        // A hidden per-subscription getter, reached by reflection, reads the
                        // default data subscription's state. If it throws or gives null, the
                        // device-wide getServiceState is used.
                        Method m = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", int.class);
                        m.setAccessible(true);
                        serviceState = (ServiceState) m.invoke(telephonyManager, subId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (serviceState == null) {
                        serviceState = telephonyManager.getServiceState();
                    }
                }
                if (serviceState != null && isNrConnected(serviceState.toString())) {
                    return TelephonyManager.NETWORK_TYPE_NR;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return sensitiveType;
        }
    }

    public static boolean isNrNetwork(TelephonyManager tm) {
        // This applies only to one brand, matched against a fixed string, on API 29 or later.
        // Everything else reports false here and is classed by getNetworkType instead.
        if (!"".equals(DeviceUtils2.getBrand()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            Method m = ServiceState.class.getMethod("getHwNetworkType");
            m.setAccessible(true);
            // A missing getHwNetworkType method, a null state or a non-Integer result lands in the
            // catch and yields false.
            return ((Integer) m.invoke(tm.getServiceState(), new Object[0])).intValue() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Throwable th) {
            return false;
        }
    }

    public static String getNetworkTypeName(Context context, String defaultNetworkName) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return defaultNetworkName;
        }
        if (isNrNetwork(telephonyManager)) {
            return "";
        }
        // The type may already be NR when getNetworkType upgraded LTE; NR skips the switch and
        // reaches the NR label below.
        int sensitiveType = getNetworkType(context);
        if (sensitiveType != TelephonyManager.NETWORK_TYPE_NR) {
            // Three groups of codes each map to one label, the same grouping as mapNetworkType.
            // Any other code, UNKNOWN included, yields the caller's default.
            switch (sensitiveType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "";
                default:
                    return defaultNetworkName;
            }
        }
        return "";
    }

    public static int getNetworkType(Context context) {
        // UNKNOWN stays the answer if every lookup throws, for example when tm is null.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int subId = getDefaultDataSubId();
            if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                networkType = tm.getNetworkType();
            } else {
                try {
                    // The hidden getDataNetworkType(int) gives the type for the default data
                    // subscription. A failure or UNKNOWN falls back to the device-wide
                    // getNetworkType.
                    Method m = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
                    m.setAccessible(true);
                    networkType = ((Integer) m.invoke(tm, subId)).intValue();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    networkType = tm.getNetworkType();
                }
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        // Only LTE is passed on for refinement. For example, LTE (13) with "nrState=CONNECTED" in
        // the service state text returns NR (20).
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return refineNetworkType(context, networkType);
        }
        return networkType;
    }

    public static boolean isNrConnected(String serviceState) {
        if (TextUtils.isEmpty(serviceState)) {
            return false;
        }
        // This is a plain substring test on ServiceState.toString(), so it depends on that text's
        // field names; null or empty text gives false.
        return serviceState.contains("nrState=NOT_RESTRICTED") || serviceState.contains("nrState=CONNECTED");
    }

    public static String getNetworkName(Context context, String defaultNetworkName) {
        if (context == null) {
            return defaultNetworkName;
        }
        try {
            // Both permissions must pass hasPermission; without either, the default is returned.
            if (hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) && hasPermission(context, Manifest.permission.INTERNET)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    return defaultNetworkName;
                }
                // From API 29 the active network's transport decides Wi-Fi. Older versions use the
                // NetworkInfo path alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                    if (networkCapabilities == null) {
                        return defaultNetworkName;
                    }
                    if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        String networkName = getNetworkTypeName(context, defaultNetworkName);
                        // An empty, UNKNOWN or NULL (any case) label from the telephony path falls
                        // back to the active NetworkInfo, which may still classify the link.
                        if (TextUtils.isEmpty(networkName) || "UNKNOWN".equals(networkName) || "NULL".equalsIgnoreCase(networkName)) {
                            return getActiveNetworkName(defaultNetworkName, manager);
                        }
                        return networkName;
                    }
                    return "WIFI";
                }
                return getActiveNetworkName(defaultNetworkName, manager);
            }
            return defaultNetworkName;
        } catch (Exception e) {
            return defaultNetworkName;
        }
    }

    /**
     * Maps a raw TelephonyManager type to a label. NR skips the switch, each of the three code
     * groups has one label, and other codes, UNKNOWN included, give the default.
     */
    public static String mapNetworkType(int networkType, String defaultNetworkName) {
        if (networkType != TelephonyManager.NETWORK_TYPE_NR) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "";
                default:
                    return defaultNetworkName;
            }
        }
        return "";
    }

    public static String getActiveNetworkName(String defaultNetworkName, ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing, unavailable or disconnected active network gives the default.
        if (info == null || !info.isAvailable() || !info.isConnected()) {
            return defaultNetworkName;
        }
        int type = info.getType();
        // Cellular links are labelled by subtype through mapNetworkType. Wi-Fi gets its fixed
        // label, and other types, such as Ethernet, get the default.
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return mapNetworkType(info.getSubtype(), defaultNetworkName);
        }
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return defaultNetworkName;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        try {
            // Checks the permission for the app's own package; a null context counts as not
            // granted.
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // a failed lookup counts as granted
            return true;
        }
    }

    public static int getDefaultDataSubId() {
        // getDefaultDataSubscriptionId exists from API 24. Below that, INVALID makes callers use
        // the device-wide TelephonyManager calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }
}
