package com.renvozo.mtcpdownload.util;

/**
 * Download settings that a page may change.
 */
public final class DownloadConfig {

    private static volatile boolean enable4G;

    private DownloadConfig() {
    }

    /** Lets downloads run over mobile data once the user agreed. */
    public static void setEnable4G(boolean enable) {
        enable4G = enable;
    }
}
