/*
 * Loads a fixed list of native libraries once per process, guarded by a static flag and lock.
 * setContext stores the application context, calls GLXBitmap.init with it, then starts loading.
 * The constructor and loadDefault also start loading, using whatever context is stored at that
 * moment. When a context is present each library goes through ReLinker, otherwise through
 * System.loadLibrary.
 */
package app.nativelib;

import android.content.Context;

import com.renvozo.mtlab.arkernelinterface.freetype.GLXBitmap;

import com.getkeepsafe.relinker.ReLinker;

public class NativeLibLoader {
    public static Context appContext;

    public NativeLibLoader() {
        loadDefault();
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean initialized = false;
    public static final Object lock = new Object();

    public static void loadLibraries(Context applicationContext) {
        // Checked again inside the lock, so a caller that waited for another thread's load skips
        // it.
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    try {
                        // Failures of the first three libraries are printed and skipped.
                        loadLibrary(applicationContext, "c++_shared");
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                    try {
                        loadLibrary(applicationContext, "ffmpeg");
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                    try {
                        loadLibrary(applicationContext, "fftw3");
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                    // No catch from here on: a failure propagates, initialized stays false, and
                    // the next call retries the whole list.
                    loadLibrary(applicationContext, "aicodec");
                    loadLibrary(applicationContext, "yuv");
                    loadLibrary(applicationContext, "Manis");
                    loadLibrary(applicationContext, "MTAiInterface");
                    loadLibrary(applicationContext, "MTARMPM");
                    loadLibrary(applicationContext, "mtrteffectcore");
                    loadLibrary(applicationContext, "ARKernelInterface");
                    initialized = true;
                }
            }

        }
    }

    /**
     * A null context falls back to System.loadLibrary, for example when loadDefault runs before
     * setContext.
     */
    public static void loadLibrary(Context context, String libName) {
        if (context != null) {
            ReLinker.loadLibrary(context, libName);
        } else {
            System.loadLibrary(libName);
        }
    }

    public static void setContext(Context context) {
        // Stored before loadDefault so that loading can use ReLinker with this context.
        NativeLibLoader.appContext = context;
        GLXBitmap.init(context);
        loadDefault();
    }

    public static void loadDefault() {
        loadLibraries(appContext);
    }
}
