// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid): a device without an OAID provider.
// It answers at once that identifiers are not supported, with no supplier.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public final class MdidSdkHelper {

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (listener != null) listener.OnSupport(false, null);
        return 0;
    }
}
