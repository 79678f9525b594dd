package puff.upload.core.engine.form.permission;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lib.mobile.puff.PuffInitializer;

/**
 * Network state that decides whether an upload may go on, retry or wait.
 */
public final class CancelState {
    public static final String NO_NETWORK = "NoNetwork";

    private CancelState() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null
            || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * "NoNetwork" when nothing is connected, "WIFI" on Wi-Fi, else the given mobile name. Without
     * a context or the permission the state is unknown and the default is returned.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context, String mobileDefault) {
        if (context == null
            || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return mobileDefault;
        }
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NO_NETWORK;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : mobileDefault;
    }

    /** True unless the device reports no connected network. */
    public static boolean isAvailable() {
        return !NO_NETWORK.equals(getNetworkType(PuffInitializer.getContext(), "unknown"));
    }

    public static boolean isAllowed() {
        return isAvailable();
    }
}
