package app.camera.quirks;

import android.os.Build;

/**
 * This class helps with blocked devices.
 */
public class DeviceBlocklist {
    // List of blocked devices, as "manufacturer model".
    public static final String[] blockedDevices = {
            "nubia NX531J",
            "vivo vivo Y22iL"
    };

    /**
     * Checks if the current device is blocked.
     *
     * @return It returns {@code true} in case that the current device is on the {@link DeviceBlocklist}. Otherwise
     * {@code false}.
     */
    public static boolean isCurrentDeviceBlocked() {
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Compared exactly and case-sensitively with entries written as manufacturer, one space,
        // model. For example, "vivo" and "vivo Y22iL" give "vivo vivo Y22iL".
        String androidDeviceName = brand + " " + model;
        for (int i = 0; i < blockedDevices.length; i++) {
            if (blockedDevices[i].contentEquals(androidDeviceName)) {
                return true;
            }
        }
        return false;
    }
}
