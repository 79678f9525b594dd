package com.renvozo.library.abtesting;

/**
 * Options of the AB-testing SDK.
 */
public final class ABTestingConstants {
    private ABTestingConstants() {
    }

    /** How init waits for the codes stored on disk. */
    public enum INIT_MODES {
        NO_BLOCK,
        BLOCK_IN_MAIN,
        BLOCK_IN_BG
    }

    /** The server environment: production or test. */
    public enum ENV_P_TYPE {
        NORMAL,
        TEST
    }
}
