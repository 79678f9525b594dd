/*
 * Wraps the shared RemoteConfig instance for one namespace, looked up again on every call.
 * ensureInitialized applies fetch settings and logs the init result. activate and fetchAndActivate
 * attach listeners that clear CameraStrategy's cached config, so the next getConfig rebuilds from
 * new values. The two add-listener methods let callers attach to the same init and fetch tasks.
 */
package app.camera.strategy;

import androidx.annotation.NonNull;

import app.camera.strategy.log.StrategyLog;

import com.renvozo.remote.config.RemoteConfigServerException;

import common.remoteconfig.RemoteConfig;
import common.remoteconfig.RemoteConfigInfo;
import common.remoteconfig.RemoteConfigSettings;
import common.tasks.CompletionListener;
import common.tasks.ConfigTask;

import java.util.Map;

import render.util.Clock;

public class RemoteConfigManager {
    public String namespace;

    public RemoteConfigManager(String namespace) {
        this.namespace = namespace;
    }

    public void addLocalOnCompleteListener(CompletionListener<RemoteConfigInfo> listener) {
        getConfigInstance().ensureInitialized().addOnCompleteListener(listener);
    }

    public void addNetWorkOnCompleteListener(CompletionListener<Boolean> listener) {
        getConfigInstance().fetchAndActivate().addOnCompleteListener(listener);
    }

    public void activate() {
        // The start time is captured before the async call, so the logged cost covers the whole
        // activation.
        final long start = Clock.now();
        getConfigInstance().activate().addOnCompleteListener(new CompletionListener<Boolean>() {
            @Override
            public void onComplete(@NonNull ConfigTask<Boolean> task) {
                if (StrategyLog.isEnabled()) {
                    StrategyLog.logInfo("MTRemoteConfigManager", "on activate complete! cost time:" + (Clock.now() - start) + " threadName:" + Thread.currentThread().getName());
                }
                // The cache is cleared whether or not activation succeeded.
                CameraStrategy.getInstance().clearCachedConfig();
            }
        });
    }

    public void fetchAndActivate() {
        getConfigInstance().fetchAndActivate().addOnCompleteListener(new CompletionListener<Boolean>() {
            @Override
            public void onComplete(@NonNull ConfigTask<Boolean> task) {
                // A failed fetch logs the HTTP status for server errors, or the message otherwise.
                // It returns before clearing the cache, so the previous config keeps being served.
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    if (e instanceof RemoteConfigServerException) {
                        RemoteConfigServerException exception = (RemoteConfigServerException) e;
                        if (StrategyLog.isEnabled()) {
                            StrategyLog.logInfo("MTRemoteConfigManager", "fetchAndActive error code:" + exception.getHttpStatusCode());
                        }
                    } else {
                        if (StrategyLog.isEnabled()) {
                            StrategyLog.logInfo("MTRemoteConfigManager", "fetchAndActive error:" + (e == null ? "exception null" : e.getMessage()));
                        }
                    }
                    if (StrategyLog.isErrorEnabled()) {
                        StrategyLog.logError("MTRemoteConfigManager", "fetchAndActive error!", e);
                    }
                    return;
                }
                CameraStrategy.getInstance().clearCachedConfig();
                if (StrategyLog.isEnabled()) {
                    StrategyLog.logDebug("MTRemoteConfigManager", " " + namespace + " fetch result:" + (task == null ? " null " : task.getResult()));
                }
            }
        });
    }

    public RemoteConfig getConfigInstance() {
        return RemoteConfig.getInstance(namespace);
    }

    public void ensureInitialized(boolean initialFetch, long fetchIntervalInSeconds) {
        final RemoteConfig remoteConfig = getConfigInstance();
        // Settings are applied only when initialFetch is false. They use the given minimum
        // interval (0 from init when logging is on), a 60 s timeout and developer mode off.
        if (!initialFetch) {
            RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
            settingsBuilder.setMinimumFetchIntervalInSeconds(fetchIntervalInSeconds);
            settingsBuilder.setFetchTimeoutInSeconds(60L);
            settingsBuilder.setDeveloperModeEnabled(false);
            remoteConfig.setConfigSettings(settingsBuilder.build());
        }
        final long start = Clock.now();
        remoteConfig.ensureInitialized().addOnCompleteListener(new CompletionListener<RemoteConfigInfo>() {
            @Override
            public void onComplete(ConfigTask<RemoteConfigInfo> task) {
                if (StrategyLog.isEnabled()) {
                    StrategyLog.logInfo("MTRemoteConfigManager", "ensureInitialized! cost time:" + (Clock.now() - start) + " threadName:" + Thread.currentThread().getName());
                }
                RemoteConfigInfo configInfo = task.getResult();
                // A null result is only logged; nothing else depends on it.
                if (configInfo == null) {
                    if (StrategyLog.isEnabled()) {
                        StrategyLog.logDebug("MTRemoteConfigManager", "ensureInitialized configInfo == null");
                    }
                    return;
                }
                if (StrategyLog.isEnabled()) {
                    StrategyLog.logDebug("MTRemoteConfigManager",
                            "ensureInitialized lastFetchStatus:" + configInfo.getLastFetchStatus()
                                    + " getFetchTimeMillis:" + configInfo.getFetchTimeMillis() +
                                    " getConfigSettings:" + configInfo.getConfigSettings());
                }
            }
        });
    }

    public void setDefaults(@NonNull Map<String, Object> defaultsMap) {
        getConfigInstance().setDefaults(defaultsMap);
    }

}
