/*
 * Keeps one identifier string in a static volatile field that every instance and the static
 * accessors share. init loads it only when the build is not debuggable, an application object
 * exists and the device runs a release newer than Android P. Loading happens on a background
 * thread: the value cached under the preference key "oaid" is taken only if memory is still empty.
 * getOaidOrEmpty returns an empty string in debuggable builds, whatever is held.
 */
package app.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import app.webbridge.WebConfig;
import app.image.util.PreferenceUtils2;
import app.image.util.SdkLog;
import app.image.util.BackgroundExecutor;

public class OaidManager {
    /**
     * Volatile so a value written by the background task in initOaidByCache is seen by callers on
     * other threads.
     */
    public volatile static String oaid = "";
    public static final boolean logEnabled = SdkLog.enabled;

    public OaidManager() {

    }

    public static String getOaid2() {
        return oaid;
    }

    /**
     * Overwrites unconditionally and returns the argument, so a null passed in is stored too.
     */
    public static String setOaid(final String oaid) {
        OaidManager.oaid = oaid;
        return oaid;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public String getOaidOrEmpty() {
        if (logEnabled) {
            SdkLog.debug("MiitManager", "getOaid(), oaid:" + oaid);
        }
        // A debuggable build withholds the value even if setOaid has stored one.
        if (WebConfig.isDebuggable()) {
            return "";
        }
        return oaid;
    }

    /**
     * 初始化oaid
     */
    public void init() {
        try {
            if (WebConfig.isDebuggable()) {
                return;
            }
            // SDK_INT <= P means Android 9 and lower return here without reading the cache.
            if (BaseApplication.getApplication() == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (logEnabled) {
                    SdkLog.error("MiitManager", "context is null " + " or " + " not higher than anroid P," + "so return");
                }
                return;
            }
            if (logEnabled) {
                SdkLog.debug("MiitManager", " init called().----------------------------------------------");
            }

            initOaidByCache();
        } catch (Throwable throwable) {
            SdkLog.logThrowable(throwable);
        }
    }

    /**
     * 在后台线程读取本地缓存的oaid，内存中没有oaid时使用缓存值
     */
    public final void initOaidByCache() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String cachedOaid = PreferenceUtils2.getStringPreference(BaseApplication.getApplication(), "oaid", "");
                // The cache only fills an empty value: memory empty and a cached value present,
                // the cached value is taken; memory already set before the task runs, the cache is
                // ignored.
                if (TextUtils.isEmpty(getOaid2())) {
                    setOaid(cachedOaid);
                    if (isLogEnabled()) {
                        SdkLog.debug("MiitManager", "initOaidByCache()," + "initOaid:" + cachedOaid);
                    }
                }

                if (isLogEnabled()) {
                    SdkLog.debug("MiitManager", "initOaidByCache()," + "oaid:" + getOaid2());
                }
            }
        });
    }

    /**
     * 静态内部类，持有OaidManager实例
     */
    public static class SingletonHolder {
        public static final OaidManager instance = new OaidManager();
    }

    public static OaidManager instance;

    /**
     * The first call copies the holder's instance, which is created when SingletonHolder is first
     * loaded.
     */
    public static OaidManager getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

}
