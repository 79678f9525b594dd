/*
 * Resolves the advertising id to report. The OAID is read live when its privacy control allows,
 * falling back to the copy in the config's secure store, and the stored advertising id is used
 * when no OAID is found. fetchOaId writes a live value back so that loadOaId can return it on a
 * later run.
 */
package app.device.info;

import android.text.TextUtils;

import app.oaid.OaidManager;
import com.renvozo.library.analytics.base.content.PrivacyControl;
import storage.config.AnalyticsConfig;
import storage.prefs.GidKeys;

/**
 * Advertising ids: the OAID that the MSA SDK gave ({@link OaidManager}), kept in the secure store
 * once read.
 */
public final class AdsIdUtils {
    private AdsIdUtils() {
    }

    public static String getOaid(AnalyticsConfig config) {
        // A null config or a disallowed control gives "" without reading the store, whereas
        // DeviceIdUtils treats a null config as allowed.
        if (config == null || !config.isControlAllowed(PrivacyControl.C_MSA_IDS)) {
            return "";
        }
        String oaid = OaidManager.getOaid2();
        if (TextUtils.isEmpty(oaid) && config.getSecureStore() != null) {
            oaid = config.getSecureStore().getString(GidKeys.OAID);
        }
        return oaid == null ? "" : oaid;
    }

    public static String getAdvertisingId(AnalyticsConfig config) {
        if (config == null || !config.isControlAllowed(PrivacyControl.C_ADVERTISING_ID)
                || config.getSecureStore() == null) {
            return "";
        }
        String id = config.getSecureStore().getString(GidKeys.ADVERTISING_ID);
        return id == null ? "" : id;
    }

    public static String getAdsId(AnalyticsConfig config) {
        String oaid = getOaid(config);
        return TextUtils.isEmpty(oaid) ? getAdvertisingId(config) : oaid;
    }

    /** The OAID stored from an earlier run. */
    public static String loadOaId(AnalyticsConfig config) {
        if (config == null || config.getSecureStore() == null) {
            return "";
        }
        String oaid = config.getSecureStore().getString(GidKeys.OAID);
        return oaid == null ? "" : oaid;
    }

    /** The OAID now, stored for the next run. */
    public static String fetchOaId(AnalyticsConfig config) {
        String oaid = getOaid(config);
        // An empty OAID is never stored, so the value from an earlier run survives. A null config
        // cannot reach this point, because getOaid then returns "".
        if (!TextUtils.isEmpty(oaid) && config.getSecureStore() != null) {
            config.getSecureStore().putString(GidKeys.OAID, oaid);
        }
        return oaid;
    }
}
