/*
 * Decides once per process whether the current device is supported by comparing Build.DEVICE,
 * ignoring case, against blockedDevices, where a match means unsupported. The answer is cached in
 * a volatile field filled by double-checked locking, so concurrent first callers compute it only
 * once and later calls just read it.
 */
package app.camera.video;

import android.os.Build;

public class DeviceChecker
{
    public static final String[] blockedDevices = {"meri"};
    public volatile static Boolean cachedResult;

    // false for the listed devices, true otherwise; computed once
    public static boolean isSupportedDevice()
    {
        if (cachedResult == null)
        {
            synchronized (DeviceChecker.class)
            {
                if (cachedResult == null)
                {
                    boolean result = true;
                    String device = Build.DEVICE;
                    int m = blockedDevices.length;
                    for (int i = 0; i < m; i++)
                    {
                        if (blockedDevices[i].equalsIgnoreCase(device))
                        {
                            result = false;
                            break;
                        }
                    }
                    cachedResult = result;
                }
            }
        }
        return cachedResult;
    }
}
