/*
 * Reports whether Build.MODEL exactly matches a name in a fixed list, computing the answer once
 * and caching it.
 */
package app.device.check;

import android.os.Build;

public class DeviceModelCheck {

    public static String[] modelNames = {
            "Letv X500",
    };

    public static volatile Boolean cachedResult;

    /**
     * 判断是否在设备黑名单。
     */
    public static boolean isBlacklistedModel() {
        // Double-checked locking: the volatile cache allows a fast unlocked read, and the lock
        // lets only one thread build the result.
        if (cachedResult != null) {
            return cachedResult;
        }
        synchronized (DeviceModelCheck.class) {
            if (cachedResult != null) {
                return cachedResult;
            }
            boolean result = false;
            String deviceModel = Build.MODEL;
            String[] names = modelNames;
            // The list is dropped after the first check; every later call answers from
            // cachedResult.
            modelNames = null;
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].contentEquals(deviceModel)) {
                        result = true;
                        break;
                    }
                }
            }
            cachedResult = result;
            return result;
        }
    }
}
