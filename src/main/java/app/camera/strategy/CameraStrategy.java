package app.camera.strategy;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.camera.strategy.log.StrategyLog;
import app.imageconfig.CacheListener;
import app.imageconfig.StrategyConfig;
import app.imageconfig.fit.FitStrategyParser;
import app.imageconfig.size.SizeSchemeParser;

import app.state.AppState;

import common.remoteconfig.RemoteConfigInfo;
import common.tasks.CompletionListener;
import remote.app.config.ConfigEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * 相机策略模块
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CameraStrategy {

    /**
     * The field is volatile so the unsynchronized first check in getInstance sees a fully built
     * object.
     */
    public static volatile CameraStrategy instance;

    /**
     * Cleared by RemoteConfigManager after activation or a successful fetch, so the next getConfig
     * rebuilds from fresh values.
     */
    public volatile StrategyConfig cachedConfig;

    public RemoteConfigManager remoteConfig = new RemoteConfigManager("camera");
    public boolean enabled;
    public boolean statisticsEnabled;

    public static CameraStrategy getInstance() {
        if (instance == null) {
            synchronized (CameraStrategy.class) {
                if (instance == null) {
                    CameraStrategy strategy = new CameraStrategy();
                    // init runs before the assignment, so the instance is published only after its
                    // remote config is set up.
                    strategy.init();
                    instance = strategy;
                }
            }
        }
        return instance;
    }

    public void activateRemoteConfig() {
        remoteConfig.activate();
    }

    public void addLocalOnCompleteListener(CompletionListener<RemoteConfigInfo> listener) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        RemoteConfigManager remoteConfig = this.remoteConfig;
        if (remoteConfig != null) {
            remoteConfig.addLocalOnCompleteListener(listener);
        }
    }

    public void addNetWorkOnCompleteListener(CompletionListener<Boolean> listener) {
        RemoteConfigManager remoteConfig = this.remoteConfig;
        if (remoteConfig != null) {
            remoteConfig.addNetWorkOnCompleteListener(listener);
        }
    }

    /**
     * 获取当前云控策略
     *
     * @return 云控策略
     */
    public StrategyConfig getConfig() {
        // When no cache exists, a config is built, with an entry dump if strategy logging is on,
        // and that build also fills the cache.
        return cachedConfig != null ? cachedConfig : buildConfig(null, StrategyLog.isEnabled());
    }

    public StrategyConfig getDefaultConfig() {
        return getConfigFor(null);
    }

    public StrategyConfig getConfigFor(CacheListener listener) {
        return buildConfig(listener, false);
    }

    public StrategyConfig buildConfig(CacheListener listener, boolean logEnabled) {
        Map<String, ConfigEntry> sizeMap;
        Map<String, ConfigEntry> fitStrategyMap;
        try {
            // On success both names point at the same map of every entry. Any exception, such as
            // the remote config not being ready, falls back to two empty maps, so the parsers
            // still run.
            sizeMap = remoteConfig.getConfigInstance().getAll();
            fitStrategyMap = sizeMap;
        } catch (Exception e) {
            if (StrategyLog.isEnabled()) {
                StrategyLog.logInfo("MTCameraStrategy", "online config not init");
            }
            sizeMap = new HashMap<>(16);
            fitStrategyMap = new HashMap<>(16);
        }
        if (logEnabled && StrategyLog.isEnabled()) {
            StrategyLog.logDebug("MTCameraStrategy", "||==============");
            if (sizeMap != null && !sizeMap.isEmpty()) {
                for (Map.Entry<String, ConfigEntry> entry : sizeMap.entrySet()) {
                    StrategyLog.logDebug("MTCameraStrategy", entry.getKey() + " " + entry.getValue().getString());
                }
            }
            if (!fitStrategyMap.isEmpty()) {
                for (Map.Entry<String, ConfigEntry> entry : fitStrategyMap.entrySet()) {
                    StrategyLog.logDebug("MTCameraStrategy", entry.getKey() + " " + entry.getValue().getString());
                }
            }
            StrategyLog.logDebug("MTCameraStrategy", "==============||");
        }
        StrategyConfig config = new StrategyConfig();
        config.setSizeValue(SizeSchemeParser.parse(sizeMap, listener));
        config.setFitStrategy(FitStrategyParser.parse(fitStrategyMap, listener));
        // Every build replaces the cache, including builds requested with a listener through
        // getConfigFor or getDefaultConfig.
        cachedConfig = config;
        return config;
    }

    /**
     * The app's log flag turns strategy logging on. When it is on, the fetch interval also becomes
     * 0 instead of the default 1800 seconds.
     */
    public final void init() {
        Settings2 settings = new Settings2();
        AppState.Companion companion = AppState.Companion;
        settings.setEnabled(companion.getInstance().getConfig().getLogEnabled());
        if (companion.getInstance().getConfig().getLogEnabled()) {
            settings.setFetchIntervalSeconds(0L);
        }
        applySettings(settings);
    }

    public final void applySettings(@NonNull Settings2 settings) {
        StrategyLog.setEnabled(Settings2.isEnabled(settings));
        // With the Settings2 built in init, logEnabled keeps its default true, and
        // statisticsEnabled stays false.
        this.enabled = Settings2.isLogEnabled(settings);
        this.statisticsEnabled = Settings2.isStatisticsEnabled(settings);
        Settings2.isForceFetch(settings);
        // With the default initialFetch=false, the interval here is passed on as the minimum fetch
        // interval.
        remoteConfig.ensureInitialized(Settings2.isInitialFetch(settings), Settings2.getFetchIntervalSeconds(settings));
        Map<String, Object> defineMap = SizeSchemeParser.buildDefaults(isStatisticsEnabled());
        // Defaults are set before activating and fetching, so lookups return defined values even
        // when no remote values have arrived.
        remoteConfig.setDefaults(defineMap);
        activateRemoteConfig();
        remoteConfig.fetchAndActivate();
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Carries the options for applySettings. The static readers take the instance explicitly, and
     * the two setters return it so calls can be chained.
     */
    public static class Settings2 {
        public boolean enabled;
        public boolean forceFetch;
        public boolean initialFetch;
        public long fetchIntervalSeconds = 1800;
        public boolean logEnabled = true;
        public boolean statisticsEnabled;

        public static boolean isEnabled(Settings2 settings) {
            return settings.enabled;
        }

        public static boolean isLogEnabled(Settings2 settings) {
            return settings.logEnabled;
        }

        public static boolean isStatisticsEnabled(Settings2 settings) {
            return settings.statisticsEnabled;
        }

        public static boolean isForceFetch(Settings2 settings) {
            return settings.forceFetch;
        }

        public static boolean isInitialFetch(Settings2 settings) {
            return settings.initialFetch;
        }

        public static long getFetchIntervalSeconds(Settings2 settings) {
            return settings.fetchIntervalSeconds;
        }

        public Settings2 setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Settings2 setFetchIntervalSeconds(long fetchIntervalSeconds) {
            this.fetchIntervalSeconds = fetchIntervalSeconds;
            return this;
        }
    }

    public void clearCachedConfig() {
        cachedConfig = null;
    }
}
