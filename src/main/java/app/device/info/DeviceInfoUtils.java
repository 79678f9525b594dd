/*
 * Returns device facts read directly from android.os.Build, the display metrics and the network
 * interfaces. Only getMacAddress passes its config on; every other method ignores it.
 */
package app.device.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import storage.config.AnalyticsConfig;

/**
 * Device facts for the analytics payloads: model, brand, system version, screen, addresses.
 */
public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    public static String getDeviceModel(AnalyticsConfig config) {
        return Build.MODEL;
    }

    public static String getBrand(AnalyticsConfig config) {
        return Build.BRAND;
    }

    public static String getDeviceBrand(AnalyticsConfig config) {
        // Returns the manufacturer, not Build.BRAND as getBrand does.
        return Build.MANUFACTURER;
    }

    public static String getOsVersion(AnalyticsConfig config) {
        return Build.VERSION.RELEASE;
    }

    public static String getOSVersion(AnalyticsConfig config) {
        return getOsVersion(config);
    }

    public static String getSystemVersion(AnalyticsConfig config) {
        // Returns the API level as text, while getOsVersion returns the release string.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getFingerprint(AnalyticsConfig config) {
        return Build.FINGERPRINT;
    }

    /** "width*height" of the screen in pixels. */
    public static String getResolution(Context context, AnalyticsConfig config) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2400 pixel display gives "1080*2400".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDeviceIdentifier(AnalyticsConfig config) {
        // Example: manufacturer M and model X give "M_X".
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getMacAddress(Context context, AnalyticsConfig config) {
        // A null fallback is passed, so the result is null whenever DeviceIdUtils falls back.
        return DeviceIdUtils.getMacAddress(context, null, config);
    }

    public static String getIpAddress(AnalyticsConfig config) {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order and skips IPv6
            // addresses. If getNetworkInterfaces returns null, Collections.list throws and the
            // catch leads to null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // null, not "", means no address was found or the lookup failed.
        return null;
    }
}
