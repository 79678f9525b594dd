package app.sdk.base.util.device;

import app.webbridge.WebConfig;

/**
 * Device ids that the web container reports to pages.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** The install's device id that the app handed to the web container (WebConfig.init). */
    public static String getDeviceId() {
        String id = WebConfig.getDeviceId();
        return id == null ? "" : id;
    }

    /** Apps may not read the IMEI on current Android versions: always empty. */
    public static String getImei() {
        return "";
    }
}
