package lib.mobile.puff;

import android.content.Context;

/**
 * Holds the application context that the upload classes read (token store, upload records,
 * network type). PuffConfig.Builder sets it.
 */
public final class PuffInitializer {
    private static volatile Context context;

    private PuffInitializer() {
    }

    public static void init(Context app) {
        if (app != null) {
            context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        }
    }

    public static Context getContext() {
        return context;
    }
}
