/*
 * Classifies the active connection as a short label for reporting. getNetworkType returns "wifi"
 * when the type name contains wifi, otherwise a normalized form of the extra info, and "other"
 * when there is none. It returns "" when nothing is connected or any step throws.
 */
package app.pay.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static String getNetworkType(Context context) {
        String netType;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (isNetworkConnected(activeNetInfo)) {
                String activeNetName = activeNetInfo.getTypeName().toLowerCase();
                if (activeNetName.contains("wifi")) {
                    netType = "wifi";
                } else if (null != activeNetInfo.getExtraInfo()) {
                    netType = normalizeNetworkType(activeNetInfo.getExtraInfo());
                } else {
                    netType = "other";
                }
            } else {
                netType = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            netType = "";
        }
        return netType;
    }

    public static boolean isNetworkConnected(NetworkInfo networkInfo) {
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Lowercases the input and checks substrings in a fixed order, so "3gnet" becomes "3g",
     * "CMNET" becomes "net" and "cmwap" becomes "wap". Anything else comes back lowercased, and a
     * null input throws.
     */
    public static String normalizeNetworkType(String networkType) {
        String result = networkType.toLowerCase();
        if (result.contains("3g")) {
            result = "3g";
        }
        else if (result.contains("net")) {
            result = "net";
        }
        else if (result.contains("wap")) {
            result = "wap";
        }

        return result;
    }
}
