/*
 * Reads reqGlEsVersion from ActivityManager's device configuration info, formats it as hex and
 * caches the string in a static, so only the first call queries the system service.
 */
package camera.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import app.camera.util2.CameraLog;

public class GlEsVersion {

    public static String glEsVersion;

    public static String getGlEsVersion(Context context) {
        if (glEsVersion != null) {
            return glEsVersion;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // Hex keeps the packed version readable: 0x30002 becomes "30002".
        String version = Integer.toHexString(info.reqGlEsVersion);
        if(CameraLog.isEnabled()) {
            CameraLog.logVerbose("StatisticsStoreUtil", "application req gles version:" + version);
        }
        glEsVersion = version;
        return glEsVersion;
    }

    public static void preload(Context context) {
    }
}
