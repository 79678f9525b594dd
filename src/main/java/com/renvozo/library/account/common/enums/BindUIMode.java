package com.renvozo.library.account.common.enums;

/** How the bind-phone screen behaves: cancel or skip the bind, verify, change or unbind a phone. */
public enum BindUIMode {
    CANCEL_AND_BIND,
    IGNORE_AND_BIND,
    VERIFY_BIND_PHONE,
    CHANGE_PHONE,
    UNBIND_PHONE
}
