package com.renvozo.library.account.common.enums;

/** Where a login screen shows: full screen, half screen, or the half screen of an ad. */
public enum SceneType {
    FULL_SCREEN("full"),
    HALF_SCREEN("half"),
    AD_HALF_SCREEN("ad_half");

    private final String type;

    SceneType(String type) {
        this.type = type;
    }

    /** The value sent with requests and events. */
    public String getType() {
        return type;
    }
}
