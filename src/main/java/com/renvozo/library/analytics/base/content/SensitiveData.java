package com.renvozo.library.analytics.base.content;

/** The ids whose sending form is set by {@link SensitiveDataControl} (indexed by ordinal). */
public enum SensitiveData {
    GID("gid"),
    GID_STATUS("gid_status"),
    IMEI("imei"),
    IMSI("imsi"),
    ICCID("iccid"),
    ANDROID_ID("android_id"),
    ADVERTISING_ID("advertising_id"),
    MAC_ADDRESS("mac_address"),
    BSSID("bssid");

    private final String name;

    SensitiveData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
