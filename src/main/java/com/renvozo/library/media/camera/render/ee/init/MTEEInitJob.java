/*
 * Sets up the render engine's global settings as an app init job. On the UI thread it hands the
 * application context to the engine and keeps the tag source if it is an effect init config. On a
 * background thread it runs init and then checks AR support. init applies the log level, cache
 * directory and hub-tag directory once per process, guarded by double-checked locking on the
 * class. It reads the config kept by the UI-thread step, so running init before that step leaves
 * the hub-tag directory unset, and sIsInit then stops later calls from adding it.
 */
package com.renvozo.library.media.camera.render.ee.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.mtee.MTEEGlobalSetting;

import camera.init.InitJob;
import camera.init.TagSource;
import app.state.AppState;
import engine.render.support.ArCoreAvailability;
import engine.render.support.EeCachePaths;
import app.camera.util2.CameraLog;

public class MTEEInitJob extends InitJob {

    private static final String TAG = "MTEEInitJob";
    public static final String CONFIG_NAME = "MTEEInitJob";
    /**
     * Set only after every setting is applied inside the lock; volatile, so the unlocked fast-path
     * check sees the finished state.
     */
    private static volatile boolean sIsInit;
    /**
     * Written on the UI thread and read by init on another thread, hence volatile.
     */
    private static volatile effect.init.job.InitJob sMTEEInitConfig;

    public MTEEInitJob() {
        super(CONFIG_NAME);
    }

    @Override
    public boolean doOnUIThread(String processName, Application application,
        TagSource tagSource) {
        MTEEGlobalSetting.setContext(application);
        // Only an effect InitJob config is kept. Any other tag source leaves the earlier value, which
        // may be null.
        if (tagSource instanceof effect.init.job.InitJob) {
            sMTEEInitConfig = (effect.init.job.InitJob) tagSource;
        }
        return true;
    }

    @Override
    public boolean hasBackgroundJob(String currentProcess) {
        return true;
    }

    @Override
    public boolean doOnBackgroundThread(String processName, Application application,
        TagSource tagSource) {
        init();
        ArCoreAvailability.isArcoreAvailable();
        return true;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public static void init() {
        if (sIsInit) {
            return;
        }
        synchronized (MTEEInitJob.class) {
            if (sIsInit) {
                return;
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "init ee");
            }
            AppState.Companion appStateCompanion = AppState.Companion;
            Context context = appStateCompanion.getInstance().getContext();

            // The engine log level is changed only when the app config enables logging; otherwise
            // the engine keeps its own level.
            if (appStateCompanion.getInstance().getConfig().getLogEnabled()) {
                MTEEGlobalSetting.setInternalLogLevel(0);
            }
            // 设置ee的缓存路径
            String kDirectoryCache = EeCachePaths
                .getCacheDir(context);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "kDirectoryCache:" + kDirectoryCache);
            }
            // A null or empty cache path skips this directory call, and the hub-tag directory
            // below is still applied.
            if (null != kDirectoryCache && kDirectoryCache.length() > 0) {
                MTEEGlobalSetting.setDirectory(kDirectoryCache, 4);
            }
            effect.init.job.InitJob initConfig = sMTEEInitConfig;
            if (null != initConfig && !TextUtils.isEmpty(initConfig.getHubTag())) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "font dir:" + initConfig.getHubTag());
                }
                MTEEGlobalSetting.setDirectory(initConfig.getHubTag(), 3);
            }
            sIsInit = true;
        }
    }
}
