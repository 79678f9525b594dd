package app.lib.push;

import android.content.Context;

/**
 * What the push kit holds once it is started: the application context, the debug flag and the
 * push server's address (the app's server setting, system property {@code dalvovia.server}).
 */
public final class PushEnvironment {
    public static volatile Context context;
    public static volatile boolean debug;

    public static String host() {
        return System.getProperty("dalvovia.server", "");
    }
}
