package com.renvozo.library.account.open;

/** The publish state of the app that the account part runs in. */
public enum PublishStatus {
    ALPHA,
    RELEASE
}
