// Stand-in for the Meizu push SDK's device check: this is no Meizu device.
package com.meizu.cloud.pushsdk.util;

public final class MzSystemUtils {
    public static boolean isMeizu() {
        return false;
    }
}
