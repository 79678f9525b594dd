package app.image.util;

import android.content.Context;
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
    public static int refineNetworkType(Context context, int sensitiveType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return sensitiveType;
        } else if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return sensitiveType;
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ServiceState serviceState = null;
                int subId = getDefaultDataSubId();
                if (subId == -1) {
                    serviceState = telephonyManager.getServiceState();
                } else {
                    try {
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
                    return 20;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return sensitiveType;
        }
    }

    public static boolean isNrNetwork(TelephonyManager tm) {
        if (!"".equals(DeviceUtils2.getBrand()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        try {
            Method m = ServiceState.class.getMethod("getHwNetworkType");
            m.setAccessible(true);
            return ((Integer) m.invoke(tm.getServiceState(), new Object[0])).intValue() == 20;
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
        int sensitiveType = getNetworkType(context);
        if (sensitiveType != 20) {
            switch (sensitiveType) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return "";
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return "";
                case 13:
                    return "";
                default:
                    return defaultNetworkName;
            }
        }
        return "";
    }

    public static int getNetworkType(Context context) {
        int networkType = 0;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int subId = getDefaultDataSubId();
            if (subId == -1) {
                networkType = tm.getNetworkType();
            } else {
                try {
                    Method m = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
                    m.setAccessible(true);
                    networkType = ((Integer) m.invoke(tm, subId)).intValue();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (networkType == 0) {
                    networkType = tm.getNetworkType();
                }
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        if (networkType == 13) {
            return refineNetworkType(context, networkType);
        }
        return networkType;
    }

    public static boolean isNrConnected(String serviceState) {
        if (TextUtils.isEmpty(serviceState)) {
            return false;
        }
        return serviceState.contains("nrState=NOT_RESTRICTED") || serviceState.contains("nrState=CONNECTED");
    }

    public static String getNetworkName(Context context, String defaultNetworkName) {
        if (context == null) {
            return defaultNetworkName;
        }
        try {
            if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE") && hasPermission(context, "android.permission.INTERNET")) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    return defaultNetworkName;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                    if (networkCapabilities == null) {
                        return defaultNetworkName;
                    }
                    if (!networkCapabilities.hasTransport(1)) {
                        String networkName = getNetworkTypeName(context, defaultNetworkName);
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

    public static String mapNetworkType(int networkType, String defaultNetworkName) {
        if (networkType != 20) {
            switch (networkType) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return "";
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return "";
                case 13:
                    return "";
                default:
                    return defaultNetworkName;
            }
        }
        return "";
    }

    public static String getActiveNetworkName(String defaultNetworkName, ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable() || !info.isConnected()) {
            return defaultNetworkName;
        }
        int type = info.getType();
        if (type == 0) {
            return mapNetworkType(info.getSubtype(), defaultNetworkName);
        }
        if (type == 1) {
            return "WIFI";
        }
        return defaultNetworkName;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        try {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // a failed lookup counts as granted
            return true;
        }
    }

    public static int getDefaultDataSubId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return -1;
    }
}
