/*
 * Loads a native library by name, through ReLinker once an application context has been set and
 * through System.loadLibrary otherwise.
 */
package app.library;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class LibraryLoader {

    public static final String logTag;
    public static boolean useLogger = false;
    /**
     * Set this before calling loadLibrary to route loading through ReLinker; while it is null, the
     * platform loader is used.
     */
    public static Context appContext = null;

    static {
        logTag = "";
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void loadLibrary(String name) {
        if (appContext != null) {
            // When useLogger is on, ReLinker's messages go to the debug log under getLogTag().
            if (useLogger) {
                ReLinker.Logger logger =
                        new ReLinker.Logger() {
                            @Override
                            public void log(String text) {
                                Log.d(LibraryLoader.getLogTag(), text);
                            }
                        };
                ReLinker.log(logger).loadLibrary(appContext, name);
            } else {
                ReLinker.loadLibrary(appContext, name);
            }
        } else {
            System.loadLibrary(name);
        }
    }
}
