package render.util;

import app.camera.quirks.DeviceBlocklist;

/**
 * Orientation quirk: on the blocklisted devices the front camera's texture comes upside down, so
 * its orientation is turned by 180 degrees.
 */
public final class PayResultTracker {

    private PayResultTracker() {
    }

    public static boolean needsFlip(boolean isFromFrontCamera) {
        return isFromFrontCamera && DeviceBlocklist.isCurrentDeviceBlocked();
    }
}
