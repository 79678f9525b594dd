package app.library.account.sdk.util;

import com.renvozo.library.application.BaseApplication;

import app.account.ui.AccountTokenStore;

/** Prepares the account store at the first init: the device's unlogin token is made once. */
public class StoreInitializer {
    public static void init() {
        AccountTokenStore.getUnloginToken(BaseApplication.getApplication());
    }
}
