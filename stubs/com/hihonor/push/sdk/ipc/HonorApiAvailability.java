// Stand-in for the Honor push SDK's availability check: no Honor services on this device.
package com.hihonor.push.sdk.ipc;

import android.content.Context;

public final class HonorApiAvailability {
    /** The availability status; 0 means available. */
    public static int b(Context context) {
        return 8001002;
    }
}
