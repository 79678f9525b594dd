package com.renvozo.library.analytics.base.content;

/**
 * The device data that the analytics SDK may read, each allowed or not by the privacy settings
 * (indexed by ordinal in the builders' arrays).
 */
public enum PrivacyControl {
    C_GID("gid", true),
    C_HARDWARE_ACCESSORIES("hardware_accessories", true),
    C_TIMEZONE("timezone", true),
    C_COUNTRY_CODE("country_code", true),
    C_NETWORK_TYPE("network_type", true),
    C_RUNNING_APP_PROCESS("running_app_process", true),
    C_IMEI("imei", false),
    C_IMSI("imsi", false),
    C_ICCID("iccid", false),
    C_MAC_ADDR("mac_addr", false),
    C_BSSID("bssid", false),
    C_GPS("gps", false),
    C_ANDROID_ID("android_id", false),
    C_ADVERTISING_ID("advertising_id", false),
    C_MSA_IDS("msa_ids", false);

    private final String name;
    private final boolean allowedByDefault;

    PrivacyControl(String name, boolean allowedByDefault) {
        this.name = name;
        this.allowedByDefault = allowedByDefault;
    }

    public String getName() {
        return name;
    }

    /** Fills controls (indexed by ordinal) with the defaults: only non-personal data allowed. */
    public static void setDefaultPrivacyControls(boolean[] controls) {
        for (PrivacyControl control : values()) {
            if (control.ordinal() < controls.length) {
                controls[control.ordinal()] = control.allowedByDefault;
            }
        }
    }
}
