package lib.mobile.puff;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * Holds the application context that the upload classes read (token store, upload records,
 * network type). PuffConfig.Builder sets it; until then the running application serves.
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

    /** The context given to init, else the running application's. */
    public static Context getContext() {
        Context current = context;
        return current != null ? current : BaseApplication.getApplication();
    }
}
