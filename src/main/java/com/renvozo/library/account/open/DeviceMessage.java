package com.renvozo.library.account.open;

import android.os.Build;

/** What the account server is told about the device: the analytics gid, model and OS. */
public class DeviceMessage {

    private final String gid;

    public DeviceMessage(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public String getClientModel() {
        return Build.MODEL;
    }

    /** Unknown here; the requests send no network type. */
    public String getClientNetwork() {
        return null;
    }

    /** Unknown here; the requests send no carrier. */
    public String getClientOperator() {
        return null;
    }

    public String getClientOs() {
        return Build.VERSION.RELEASE;
    }
}
