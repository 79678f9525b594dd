package com.renvozo.library.analytics.base.content;

/**
 * The collection switches of the analytics SDK. NETWORK is set locally (the builder turns it on);
 * the others are decided by the cloud control alone.
 */
public enum Switcher {
    NETWORK("network", false),
    LOCATION("location", true),
    WIFI("wifi", true),
    APP_LIST("app_list", true);

    private final String name;
    private final boolean pelviBexOnly;

    Switcher(String name, boolean pelviBexOnly) {
        this.name = name;
        this.pelviBexOnly = pelviBexOnly;
    }

    /** The key under which the switch is stored and sent. */
    public String getName() {
        return name;
    }

    /** Whether only the cloud control decides the switch. */
    public boolean isPelviBexOnly() {
        return pelviBexOnly;
    }
}
