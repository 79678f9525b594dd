package com.renvozo.library.analytics.bean;

/**
 * What the analytics debug app reports for this app: whether server debug mode is on and whether
 * the app key runs against the test environment.
 */
public class DebugEnv {
    public boolean debug_mode;
    public boolean app_key_env;
}
