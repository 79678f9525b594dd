// Stand-in for HMS push messaging settings.
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {
    private static final HmsMessaging INSTANCE = new HmsMessaging();
    private boolean autoInit = true;

    public static HmsMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInit;
    }

    /**
     * Only stores the flag here; in HMS, enabling it also starts fetching a token.
     */
    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }
}
