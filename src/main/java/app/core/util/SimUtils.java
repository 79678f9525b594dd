/*
 * Reports the network operator name, falling back to the given default whenever it cannot be read.
 */
package app.core.util;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {
    public static String getOperatorName(Context context, String defaultValue) {
        try {
            // The caller's default is returned when READ_PHONE_STATE is missing, the telephony
            // service is absent, the SIM is not ready, the name is null, or any exception occurs.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return defaultValue;
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return defaultValue;
            }
            String operatorName = defaultValue;
           int simState = manager.getSimState();
            boolean simReady = simState == TelephonyManager.SIM_STATE_READY;
            if (simReady) {
                operatorName = manager.getNetworkOperatorName();
                return (operatorName != null) ? operatorName : defaultValue;
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }
}
