/*
 * Loads the native effect libraries on first use of the class and initializes the native side with
 * a context and its asset manager. ndkInit stores the application context that getAssetManager
 * later uses; when none is stored, getAssetManager finds the application through reflection on a
 * base application class. The log level reaches native code as the enum ordinal.
 */
package com.renvozo.core;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Keep;

import app.library.LibraryLoader;
import com.getkeepsafe.relinker.ReLinker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
public class MTRtEffectConfigJNI {
   static {
       // Runs on first use of the class, so the libraries are loaded before any native method here
       // is called.
       loadLibrary();
   }

    /**
     * Ordinals run from 0 for ALL to 7 for OFF; setLogLevel sends the ordinal, so reordering
     * changes the level sent.
     */
    public enum MTRtEffectLogLevel
    {
        MTRTEFFECT_LOG_LEVEL_ALL,
        MTRTEFFECT_LOG_LEVEL_VERBOSE,
        MTRTEFFECT_LOG_LEVEL_DEBUG,
        MTRTEFFECT_LOG_LEVEL_INFO,
        MTRTEFFECT_LOG_LEVEL_WARN,
        MTRTEFFECT_LOG_LEVEL_ERROR,
        MTRTEFFECT_LOG_LEVEL_FATAL,
        MTRTEFFECT_LOG_LEVEL_OFF,
    }

    public static void loadLibrary() {
        LibraryLoader.loadLibrary("c++_shared");
        // fftw3 is optional: any failure loading it is swallowed, while failures for the other
        // libraries propagate.
        try {
            LibraryLoader.loadLibrary("fftw3");
        } catch (Throwable e) {
        }
        LibraryLoader.loadLibrary("yuv");
        LibraryLoader.loadLibrary("Manis");
        LibraryLoader.loadLibrary("MTAiInterface");
        LibraryLoader.loadLibrary("mtrteffectcore");
    }

    /**
     * Routes ReLinker messages to logcat under the tag relinker.
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String s) {
            Log.d("relinker", s);
        }
    };

    private static Context  applicationContext = null;

    /**
     * Uses the cached context if one is set; otherwise calls the static getApplication by
     * reflection and caches its base context. Lookup failures are logged, and null is returned
     * when no context is available.
     */
    public static AssetManager getAssetManager() {
        if (applicationContext == null) {
            try {
                Class astClass = Class.forName("com.renvozo.library.application.BaseApplication");
                if (astClass != null) {
                    Method method = astClass.getMethod("getApplication");
                    if (method != null) {
                        try {
                            Application application = (Application) method.invoke(null);
                            if (application != null) {
                                applicationContext = application.getBaseContext();
                            }
                        } catch (IllegalAccessException e) {
                            Log.e("MTRtEffectConfigJNI", "getApplication failed", e);
                        } catch (InvocationTargetException e) {
                            Log.e("MTRtEffectConfigJNI", "getApplication failed", e);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                Log.e("MTRtEffectConfigJNI", "BaseApplication lookup failed", e);
            } catch (NoSuchMethodException e) {
                Log.e("MTRtEffectConfigJNI", "BaseApplication lookup failed", e);
            }
        }

        if (applicationContext == null) {
            Log.e("MTRtEffectConfigJNI", "No application context available");
            return null;
        }
        return applicationContext.getAssets();
    }

    private static native boolean nInit(Context context, AssetManager assetManager);
    private static native void nSetLogLevel(int level);

    /**
     * A null context does nothing. If nInit throws an Exception, the libraries are loaded again
     * and nInit is retried once, and an exception from the retry propagates. The result of nInit
     * is discarded, and false is returned in every case.
     */
    public static boolean ndkInit(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();

            try {
            	nInit(context, context.getAssets());
			} catch (Exception e) {
				loadLibrary();
				nInit(context, context.getAssets());
			}
        }
    	
        return false;
    }

    /**
     * For example, WARN has ordinal 4, so 4 is sent.
     */
    public static void setLogLevel(MTRtEffectLogLevel level) {
    	int logLevel = level.ordinal();
    	nSetLogLevel(logLevel);
    }
}
