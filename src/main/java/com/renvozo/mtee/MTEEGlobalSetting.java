/*
 * Loads the native libraries once per process and wraps process-wide native settings as static
 * calls, each of which loads the libraries first. Loading uses double-checked locking. When an
 * application context is found, it calls into two JNI classes with that context, then loads two
 * libraries through ReLinker or System.loadLibrary, and finally hands the context's AssetManager
 * to native code. The context comes from setContext or, failing that, from a reflective lookup,
 * and the same context serves loading, asset access and the debug file search. getDebugFilePath
 * caches where it looks and whether the assets contain the debug file.
 */
package com.renvozo.mtee;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.renvozo.core.MTRtEffectConfigJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelGlobalInterfaceJNI;

import app.nativelib.NativeLibLoader;
import com.getkeepsafe.relinker.ReLinker;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

public class MTEEGlobalSetting {

    /**
     * Searched for both as a file in the app's external storage tree and as an asset name.
     */
    private final static String DEBUG_FILE_NAME = "mtlabee_dfh.bin";
    private static final Object sSyncLock = new Object();
    /**
     * Set only after both libraries and the AssetManager step have succeeded, so a throw during
     * loading leaves it false and a later call runs the loading again.
     */
    private static boolean sIsLoadedLibrary = false;

/*============================================================================
<javadoc>
    <functionDescription>: 加载库
</javadoc>
*============================================================================*/

    private static void loadLibrary(Context appContext, String libraryName) {
        // ReLinker needs a context; without one the system loader is used.
        if (appContext != null) {
            ReLinker.loadLibrary(appContext, libraryName);
        } else {
            System.loadLibrary(libraryName);
        }
    }

    private static void loadLibrary() {
        // The unlocked check lets calls after loading skip the lock; the second check inside the
        // lock stops two threads from both loading.
        if (sIsLoadedLibrary) {
            return;
        }
        synchronized (sSyncLock) {
            if (sIsLoadedLibrary) {
                return;
            }
            Context appContext = getContext();
            if (appContext != null) {
                ARKernelGlobalInterfaceJNI.a(appContext);
                MTRtEffectConfigJNI.ndkInit(appContext);
            } else {
                NativeLibLoader.loadDefault();
            }
            loadLibrary(appContext, "MTFilterKernel");
            loadLibrary(appContext, "mtee");
            // Without a context, the AssetManager stays unset until setContext is called after
            // loading.
            if (appContext != null) {
                updateAssetManager(appContext, true);
            }
            sIsLoadedLibrary = true;
        }
    }

    public static void tryLoadLibrary() {
        loadLibrary();
    }

    /**
     * AssetManager last handed to native code; while it is null, getDebugFilePath skips the asset
     * check.
     */
    private static AssetManager sAssetManager;
    private static File sExternalDebugSearchFile;
    /**
     * Boxed so that null means not yet checked; once set to true or false, it is never checked
     * again, even if the AssetManager changes.
     */
    private static Boolean sAssetHasDebugFile;


/*============================================================================
<javadoc>
    <functionDescription>: 获取debug参数文件的路径
    <note>: 首先在外部存储的应用目录中寻找debug文件，如果有优先使用。
                          如果没有，则尝试从assets下面读取
    </note>
</javadoc>
*============================================================================*/

    public static String getDebugFilePath() {
        // Returns the absolute path of the external file, the bare asset name when only the asset
        // exists, or null when neither is found or no context is available.
        String result = null;
        if (null == sExternalDebugSearchFile) {
            Context appContext = getContext();
            if (null != appContext) {
                File dir = appContext.getExternalFilesDir(null);
                String packageName = appContext.getPackageName();
                // Walks up from the external files directory to the first ancestor named after the
                // package. If none matches, dir ends as null and the File resolves the name
                // relative to the working directory.
                while (null != dir) {
                    if (packageName.equals(dir.getName())) {
                        break;
                    }
                    dir = dir.getParentFile();
                }
                // The location is cached once it is built, but existence is checked on every call,
                // so a file added later is picked up.
                sExternalDebugSearchFile = new File(dir, DEBUG_FILE_NAME);
            }
        }
        if (null != sExternalDebugSearchFile && sExternalDebugSearchFile.exists()) {
            result = sExternalDebugSearchFile.getAbsolutePath();
        } else if (null != sAssetManager) {
            if (null == sAssetHasDebugFile) {
                // Opening and closing the asset serves only as a presence test; any failure counts
                // as absent.
                try {
                    InputStream inputStream = sAssetManager.open(DEBUG_FILE_NAME);
                    inputStream.close();
                    sAssetHasDebugFile = true;
                } catch (Exception e) {
                    sAssetHasDebugFile = false;
                }
            }
            if (sAssetHasDebugFile) {
                result = DEBUG_FILE_NAME;
            }
        }
        return result;
    }

/*============================================================================
<javadoc>
    <functionDescription>: getContext
    <note>: 通过反射获取context。
          如果该类不存在，则sContext为null，需要通过setContext传入
    </note>
</javadoc>
*============================================================================*/
    private static Context sContext;

    /**
     * Caches the first non-null application context. If the reflective lookup throws or yields
     * null, it is retried on each call and null is returned.
     */
    private static Context getContext() {
        if (sContext == null) {
            try {
                Class clazz = Class
                        .forName("com.renvozo.library.application.BaseApplication");
                // The method is static with no arguments, hence the null receiver and empty
                // argument arrays.
                Method m = clazz.getMethod("getApplication", new Class[0]);
                Application app = (Application) m.invoke(null, new Object[0]);
                if (app != null) {
                    sContext = app.getApplicationContext();
                }
            } catch (Exception e) {
            }
        }
        return sContext;
    }

    /**
     * Read from the context on each call, independent of sAssetManager.
     */
    public static AssetManager getAssetManager() {
        Context context = getContext();
        if (context != null) {
            return context.getAssets();
        }
        return null;
    }

    public static void setContext(@NonNull Context context) {
        // Keeps only the application context, so an activity passed in is not retained.
        sContext = context.getApplicationContext();
        // Before the libraries are loaded, storing the context is enough, because loadLibrary
        // picks it up through getContext.
        if (sIsLoadedLibrary) {
            // 库已加载时同步更新AssetManager
            updateAssetManager(sContext, false);
        }
    }

    private static void updateAssetManager(@NonNull Context context, boolean isForce) {
        // The field is stored only after the native call returns normally.
        AssetManager assetManager = context.getAssets();
        native_setAssetManager(assetManager, isForce);
        sAssetManager = assetManager;
    }

/*============================================================================
<javadoc>
    <functionDescription>: 设置目录和数据类型
</javadoc>
*============================================================================*/

    public static void setDirectory(String directory, int dataType) {
        // Each public wrapper loads the libraries first, because a native method cannot be called
        // until its library is loaded.
        tryLoadLibrary();
        native_setDirectory(directory, dataType);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 设置native层的日志级别
</javadoc>
*============================================================================*/

    public static void setInternalLogLevel(int logLevel) {
        tryLoadLibrary();
        native_setInternalLogLevel(logLevel);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 获取当前版本号
</javadoc>
*============================================================================*/

    public static String getCurrentVersion() {
        tryLoadLibrary();
        return native_getCurrentVersion();
    }

/*============================================================================
<javadoc>
    <functionDescription>: 注册字体文件
</javadoc>
*============================================================================*/

    public static void registerFont(String fontFamily, String searchPath) {
        tryLoadLibrary();
        native_registerFont(fontFamily, searchPath);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 取消注册字体文件
</javadoc>
*============================================================================*/

    public static void unregisterFont(String fontFamily) {
        tryLoadLibrary();
        native_unregisterFont(fontFamily);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 注册粗体
</javadoc>
*============================================================================*/

    public static void registerBoldFontFamily(String fontFamily, String boldFontFamily) {
        tryLoadLibrary();
        native_registerBoldFontFamily(fontFamily, boldFontFamily);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 查询字体名
</javadoc>
*============================================================================*/

    public static String getFontFamily(String normalFontFamily) {
        tryLoadLibrary();
        return native_getFontFamily(normalFontFamily);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 启动音频服务
</javadoc>
*============================================================================*/

    public static boolean startSoundService() {
        tryLoadLibrary();
        return native_startSoundService();
    }

/*============================================================================
<javadoc>
    <functionDescription>: 停止音频服务
</javadoc>
*============================================================================*/

    public static void stopSoundService() {
        tryLoadLibrary();
        native_stopSoundService();
    }

/*============================================================================
<javadoc>
    <functionDescription>: 暂停或开始音频服务
</javadoc>
*============================================================================*/

    public static void pauseSoundService(boolean pause) {
        tryLoadLibrary();
        native_pauseSoundService(pause);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 音频服务是否停止
</javadoc>
*============================================================================*/

    public static boolean isStoppedSoundService() {
        tryLoadLibrary();
        return native_isStoppedSoundService();
    }

/*============================================================================
<javadoc>
    <functionDescription>: setDeviceGradeType
    <note>:设置机型等级
    </note>
</javadoc>
*============================================================================*/

    public static void setDeviceGradeType(int gradeType) {
        tryLoadLibrary();
        nativeSetDeviceGradeType(gradeType);
    }

/*============================================================================
<javadoc>
    <functionDescription>: 设置设备平台
</javadoc>
*============================================================================*/

    public static void setDevicePlatform(int platformType) {
        tryLoadLibrary();
        nativeSetDevicePlatform(platformType);
    }

    /**
     * Each native method is reached only through a wrapper above that loads the libraries first.
     */
    private native static void nativeSetDeviceGradeType(int gradeType);

    private native static void nativeSetDevicePlatform(int platformType);

    private native static void native_setDirectory(String directory, int dataType);

    private native static void native_setInternalLogLevel(int logLevel);

    private native static String native_getCurrentVersion();

    /**
     * Called only once both libraries are loaded: from loadLibrary with isForce true, or from
     * setContext with false.
     */
    private native static void native_setAssetManager(AssetManager assetManager, boolean isForce);


    private native static void native_registerFont(String fontName, String searchPath);

    private native static void native_unregisterFont(String fontName);

    private native static void native_registerBoldFontFamily(String normalFontFamily, String boldFontFamily);

    private native static String native_getFontFamily(String normalFontFamily);

    private native static boolean native_startSoundService();

    private native static void native_stopSoundService();

    private native static void native_pauseSoundService(boolean pause);

    private native static boolean native_isStoppedSoundService();
}
