package app.library;

import android.content.Context;
import android.util.Log;

import g.h.a.b;

public class LibraryLoader {

    public static final String logTag;
    public static boolean useLogger = false;
    public static Context appContext = null;

    static {
        logTag = "";
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void loadLibrary(String name) {
        if (appContext != null) {
            if (useLogger) {
                b.d logger =
                        new b.d() {
                            @Override
                            public void log(String text) {
                                Log.d(LibraryLoader.getLogTag(), text);
                            }
                        };
                b.c(logger).e(appContext, name);
            } else {
                b.a(appContext, name);
            }
        } else {
            System.loadLibrary(name);
        }
    }
}
