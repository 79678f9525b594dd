/*
 * Reads hardware and SIM ids under the config's privacy controls. allowed checks the control and
 * mask may turn the value into its MD5. The id getters return their fallback when the context is
 * null, the control is off, the platform gives nothing, or a telephony call throws. The
 * resolve/getIccid/getDeviceId methods only forward to the matching getter.
 */
package app.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import storage.config.AnalyticsConfig;

/**
 * Device ids read under the config's privacy controls: an id whose control is off gives the
 * fallback, an id to be sent as MD5 is hashed.
 */
public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /**
     * A null config counts as allowed, so with no config every guarded id is read.
     */
    static boolean allowed(AnalyticsConfig config, PrivacyControl control) {
        return config == null || config.isControlAllowed(control);
    }

    /**
     * Example: when the control for data is MD5, "abc" comes back as its 32-hex-digit digest. Any
     * other control, a null config or an empty value returns value unchanged.
     */
    static String mask(AnalyticsConfig config, SensitiveData data, String value) {
        if (TextUtils.isEmpty(value) || config == null) {
            return value;
        }
        return config.getSensitiveControl(data) == SensitiveDataControl.MD5 ? HashUtils.md5(value) : value;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_ANDROID_ID)) {
            return fallback;
        }
        // Only an empty or null id is replaced by the fallback. A real id still goes through mask.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? fallback : mask(config, SensitiveData.ANDROID_ID, id);
    }

    public static String resolveAndroidId(Context context, String fallback, AnalyticsConfig config) {
        return getAndroidId(context, fallback, config);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_IMEI)) {
            return fallback;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getImei();
            return TextUtils.isEmpty(id) ? fallback : mask(config, SensitiveData.IMEI, id);
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static String getImei2(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_IMEI)) {
            return fallback;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot index 1 is the second SIM slot. The same IMEI control and masking apply as in
            // getImei, which reads the default slot.
            @SuppressLint("MissingPermission") String id = tm == null ? null : tm.getImei(1);
            return TextUtils.isEmpty(id) ? fallback : mask(config, SensitiveData.IMEI, id);
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static String resolveImei(Context context, String fallback, AnalyticsConfig config) {
        return getImei(context, fallback, config);
    }

    /**
     * Here the device id is the IMEI, with the same guard, masking and fallback.
     */
    public static String getDeviceId(Context context, String fallback, AnalyticsConfig config) {
        return getImei(context, fallback, config);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_IMSI)) {
            return fallback;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return TextUtils.isEmpty(id) ? fallback : mask(config, SensitiveData.IMSI, id);
        } catch (Throwable t) {
            return fallback;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_ICCID)) {
            return fallback;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSimSerialNumber();
            return TextUtils.isEmpty(id) ? fallback : mask(config, SensitiveData.ICCID, id);
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static String getIccid(Context context, String fallback, AnalyticsConfig config) {
        return getIccId(context, fallback, config);
    }

    /** Since Android 6 apps read a fixed MAC; the fallback is kept then. */
    public static String getMacAddress(Context context, String fallback, AnalyticsConfig config) {
        if (context == null || !allowed(config, PrivacyControl.C_MAC_ADDR)) {
            return fallback;
        }
        return fallback;
    }

    public static String resolveMac(Context context, String fallback, AnalyticsConfig config) {
        return getMacAddress(context, fallback, config);
    }

    public static String getDeviceBrand(Context context, String fallback, AnalyticsConfig config) {
        // Reads no privacy control and ignores context and config. Only an empty Build.BRAND
        // yields the fallback.
        return TextUtils.isEmpty(Build.BRAND) ? fallback : Build.BRAND;
    }

    public static String getCountryCode(Context context, AnalyticsConfig config) {
        // Unlike the id getters there is no fallback: a disallowed control gives "".
        if (!allowed(config, PrivacyControl.C_COUNTRY_CODE)) {
            return "";
        }
        try {
            // A null context throws inside the try. Like any failure or an empty SIM ISO, it falls
            // through to the default locale's country. A SIM ISO of "us" returns "US".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm == null ? null : tm.getSimCountryIso();
            if (!TextUtils.isEmpty(iso)) {
                return iso.toUpperCase(Locale.US);
            }
        } catch (Throwable ignored) {
        }
        return Locale.getDefault().getCountry();
    }

    /** A random id kept in the app's files, made once per install. */
    public static String getGuuid(Context context, String fallback, AnalyticsConfig config) {
        // Only a null context gives the fallback; config is never consulted.
        if (context == null) {
            return fallback;
        }
        try {
            File file = new File(context.getFilesDir(), "teemo_guuid");
            if (file.exists()) {
                // The stored text is trimmed, and an empty file counts as absent, so it gets a new
                // id.
                String id = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim();
                if (!id.isEmpty()) {
                    return id;
                }
            }
            String id = java.util.UUID.randomUUID().toString();
            // If the write throws, the fallback is returned and nothing is kept, so the next call
            // makes a different UUID.
            java.nio.file.Files.write(file.toPath(), id.getBytes("UTF-8"));
            return id;
        } catch (Throwable t) {
            return fallback;
        }
    }

    public static boolean isRooted(Context context) {
        // Returns true as soon as any one of these three su paths exists. context is not used.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }
}
