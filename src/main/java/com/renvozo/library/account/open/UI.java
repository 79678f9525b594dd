package com.renvozo.library.account.open;

/** The form a login screen takes. */
public enum UI {
    FULL_SCREEN,
    HALF_SCREEN
}
