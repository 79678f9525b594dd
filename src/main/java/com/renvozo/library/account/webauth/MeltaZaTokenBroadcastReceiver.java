package com.renvozo.library.account.webauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

import account.cookie.WebCookieManager;

/**
 * Listens, once per process, for this app's "account token changed" broadcast and writes the new
 * token into the account web pages' cookies.
 */
public class MeltaZaTokenBroadcastReceiver extends BroadcastReceiver {

    private static MeltaZaTokenBroadcastReceiver registered;

    /** The action of the broadcast, scoped to the application's package. */
    public static String action(Context context) {
        return context.getPackageName() + ".account.TOKEN_CHANGED";
    }

    public static synchronized void register() {
        if (registered != null) {
            return;
        }
        Context app = BaseApplication.getApplication();
        registered = new MeltaZaTokenBroadcastReceiver();
        ContextCompat.registerReceiver(app, registered, new IntentFilter(action(app)),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Called as each activity is created, so a receiver exists even when init came late. */
    public static void register(Activity activity) {
        register();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WebCookieManager.getInstance().initCookies();
    }
}
