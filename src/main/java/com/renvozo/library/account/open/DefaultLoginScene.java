package com.renvozo.library.account.open;

/** The login page that a login starts on: the best one for the user, SMS login or phone login. */
public enum DefaultLoginScene {
    ALL,
    SMS_LOGIN,
    PHONE
}
