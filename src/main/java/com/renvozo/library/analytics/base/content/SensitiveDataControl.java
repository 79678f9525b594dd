package com.renvozo.library.analytics.base.content;

/** How a sensitive id is sent: as it is (the default, ordinal 0) or as its MD5. */
public enum SensitiveDataControl {
    ORIGINAL,
    MD5
}
