package analytics.payload;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimOperatorHelper {

    /**
     * Returns the network operator name when the SIM is ready, otherwise the given default.
     */
    public static String getSimOperatorName(final Context context, String def) {
        String operatorName = def;
        // Failures from the system service, such as a SecurityException, return def instead of
        // propagating.
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (manager == null) {
                return operatorName;
            }
            // Any SIM state other than ready keeps def. A null operator name also keeps def.
            int simState = manager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY) {
                String networkOperatorName = manager.getNetworkOperatorName();
                if (networkOperatorName != null) {
                    operatorName = networkOperatorName;
                }
            }
        } catch (Exception e) {
            /* fall back to the default value */
        }
        return operatorName;
    }

}
