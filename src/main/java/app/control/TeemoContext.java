/*
 * Builds and publishes the process-wide analytics context. A Builder collects credentials, stores
 * and switches, and build goes through create to initialize. initialize constructs the context,
 * attaches it to the caller's ContextBinder, publishes that binder in sInstance and in the content
 * provider, then starts a thread for the ready callback and listener wiring. getInstance reads the
 * context back through the binder and restores sInstance from the content provider when it is
 * null. The constructor derives privacy state (privacy controls, the GID/GDPR flag and
 * sensitive-data levels), which isControlAllowed, isTracking and getSensitiveControl read later,
 * while the inner Config fills missing credentials and endpoints from app resources in
 * markInitialized.
 */
package app.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.sdk.R;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;
import com.renvozo.library.gdprsdk.GDPRManager;

import storage.config.AnalyticsConfig;
import lib.sdk.analytics.core.runtime.control.AnalyticsContext;
import deviceinfo.helper.EventDeviceInfoHelper;
import app.thread.Initializable;
import app.thread.InitializingRunnable;
import teemo.sdk.analytics.core.base.observer.Callback;

import storage.listener.Consumer;
import storage.listener.EventSink;
import storage.listener.Factory;
import storage.listener.Transformer;
import analytics.location.prefs.PreferenceStore;
import analytics.collector.PelviBex;
import analytics.collector.EPelviBex;
import teemo.database.trace.TraceManager;
import analytics.dispatch.ActivityLifecycleListener;
import app.teemo.sdk.core.main.lifecycle.NewPlatformLifecycleListener;
import analytics.reporting.TeemoLogger;
import analytics.model.activity.ActivityRecord;
import lib.sdk.analytics.core.runtime.contract.ConfigListener;
import lib.sdk.analytics.core.runtime.contract.NodeSink;
import lib.sdk.analytics.core.runtime.contract.PolicyState;
import lib.sdk.analytics.core.runtime.contract.Readiness;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 贯穿整个应用生命周期的SDK上下文
 */
public class TeemoContext extends AnalyticsContext implements Initializable, AnalyticsConfig {
    /**
     * Holds the binder rather than the context. It is written under the class lock by initialize
     * and by getInstance's recovery path, and it is volatile so the unlocked null check in
     * getInstance sees a published binder.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile ContextBinder sInstance;
    public static boolean sReady = false;

    static {
        SystemClock.elapsedRealtime();
    }

    /**
     * When true, isControlAllowed answers only for C_GID, refreshGdprState does nothing and the
     * constructor denies GID; isStarted returns this flag.
     */
    public boolean privacyRestricted = false;

    /**
     * One flag per PrivacyControl constant, indexed by ordinal; it holds either a copy of the
     * builder array or the defaults.
     */
    public boolean[] privacyControls;
    /**
     * One index into SensitiveDataControl.values() per SensitiveData field, indexed by the field's
     * ordinal; 0 selects the first constant.
     */
    public int[] sensitiveDataControls;

    /**
     * 是否符合GDPR规则可以获取GID
     */
    public volatile boolean gdprAllowed;

    public static Context getAppContext(TeemoContext context) {
        return context.appContext;
    }

    /**
     * Used by Builder.build; it delegates to initialize, so every build call also starts the init
     * thread.
     */
    public static TeemoContext create(Builder builder) {
        return initialize(builder);
    }

    /**
     * Built before storage in the constructor; its markInitialized later fills the endpoints and
     * any missing credentials.
     */
    public final Config config;

    /**
     * Plain holder of construction options. Setters return the builder for chaining and do no
     * validation, and build hands the builder to initialize.
     */
    public static class Builder {
        public final Context context;
        public final ContextBinder binder;

        public String appKey;
        public String appPassword;
        public String rsaKey;
        public short etVersion;
        public String abAesKey;
        public byte abAesVersion;

        public boolean autoTracking;
        /**
         * Defaults to true and becomes Config.enabled, which isDebug reports.
         */
        public boolean collectEnabled = true;
        public boolean privacyRestricted;
        /**
         * Null means the constructor substitutes defaults; a supplied array is copied, not kept.
         */
        public boolean[] privacyControls = null;
        /**
         * Null means every SensitiveData field gets level index 0; otherwise each entry must be a
         * valid SensitiveDataControl ordinal.
         */
        public int[] sensitiveDataControls = null;

        public EventSink storageCipher;
        @Nullable
        public storage.listener.Callback provider;
        public Factory idProvider;
        public boolean releaseMode;
        /**
         * Copied into Config.testEnv, where it picks the test endpoints and the test resource
         * credentials.
         */
        public boolean testEnv = false;
        public ReadyCallback readyCallback;
        @Nullable
        public Consumer sensitiveProvider;
        public ArrayMap<Switcher, Boolean> switches;
        public NodeSink<Callback<ActivityRecord>> eventCache;
        public Transformer<Activity, ActivityRecord> activityCache;
        public NodeSink<Callback<ActivityRecord>> sessionCache;
        public ConfigListener switchRules;

        /**
         * Both context and binder are required; the binder is the object that initialize publishes
         * globally.
         */
        public Builder(Context context, @NonNull ContextBinder binder) {
            this.context = context;
            this.binder = binder;
        }

        public Builder setEventCache(NodeSink<Callback<ActivityRecord>> eventCache) {
            this.eventCache = eventCache;
            return this;
        }

        public Builder setActivityCache(Transformer<Activity, ActivityRecord> cache) {
            this.activityCache = cache;
            return this;
        }

        public Builder setSessionCache(NodeSink<Callback<ActivityRecord>> sessionCache) {
            this.sessionCache = sessionCache;
            return this;
        }

        /**
         * These values are only provisional: Config.markInitialized replaces all four of key,
         * password, RSA key and version from resources if any one is empty or the version is not
         * positive.
         */
        public Builder setAppCredentials(@NonNull String appKey,
                                         @NonNull String appPassword,
                                         @NonNull String rsaKey,
                                         short etVersion,
                                         @Nullable String abAesKey,
                                         byte abAesVersion) {
            this.appKey = appKey;
            this.appPassword = appPassword;
            this.rsaKey = rsaKey;
            this.etVersion = etVersion;
            this.abAesKey = abAesKey;
            this.abAesVersion = abAesVersion;
            return this;
        }

        public Builder setPrivacyRestricted(boolean privacyRestricted) {
            this.privacyRestricted = privacyRestricted;
            return this;
        }

        public Builder setAutoTracking(boolean autoTracking) {
            this.autoTracking = autoTracking;
            return this;
        }

        public Builder setCollectEnabled(boolean collectEnabled) {
            this.collectEnabled = collectEnabled;
            return this;
        }

        public Builder setStorageCipher(EventSink cipherProvider) {
            this.storageCipher = cipherProvider;
            return this;
        }

        public Builder setProvider(@Nullable storage.listener.Callback provider) {
            this.provider = provider;
            return this;
        }

        public Builder setIdProvider(Factory idProvider) {
            this.idProvider = idProvider;
            return this;
        }

        public Builder setReleaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public Builder setTestEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public Builder setReadyCallback(ReadyCallback callback) {
            this.readyCallback = callback;
            return this;
        }

        public Builder setSensitiveProvider(@Nullable Consumer sensitiveProvider) {
            this.sensitiveProvider = sensitiveProvider;
            return this;
        }

        public Builder setSwitchRules(ConfigListener switchRules) {
            this.switchRules = switchRules;
            return this;
        }

        public Builder setPrivacyControls(boolean[] privacyControls) {
            this.privacyControls = privacyControls;
            return this;
        }

        public Builder setSensitiveDataControls(int[] controls) {
            this.sensitiveDataControls = controls;
            return this;
        }

        public Builder setSwitches(ArrayMap<Switcher, Boolean> switches) {
            this.switches = switches;
            return this;
        }

        public TeemoContext build() {
            return create(this);
        }
    }

    public static TeemoContext initialize(final Builder builder) {
        // The constructor runs on the caller's thread and only reads builder fields; nothing is
        // published yet.
        final TeemoContext context = new TeemoContext(builder);

        ContextBinder binder = builder.binder;
        // Attach comes before publication, so the binder already holds this context when sInstance
        // exposes it.
        binder.attach(context);

        // Written under the same class lock getInstance uses. The copy in
        // EventContentProvider.instance.contextBinder lets getInstance restore sInstance when it is null.
        synchronized (TeemoContext.class) {
            sInstance = binder;
            // The content provider may not exist yet; if it does, it keeps a second reference that
            // getInstance can fall back on.
            if(EventContentProvider.instance != null) {
                EventContentProvider.instance.contextBinder = binder;
            }
        }

        Runnable initTask = new Runnable() {
            @Override
            public void run() {

                // Runs on the new thread, so onReady may be called before or after initialize
                // returns.
                ReadyCallback callback = builder.readyCallback;

                if (callback != null) {
                    callback.onReady(context);
                }

                EventDeviceInfoHelper.registerContext(context);

                EventListenerHub hub = context.getListenerHub();
                // The switch manager receives the hub's stateListeners holder, and only after that
                // does reportPid notify the pid holder.
                SwitcherControl manager = TeemoContext.getSwitchManager(context);
                manager.setCallback(hub.stateListeners);
                hub.reportPid();
            }
        };

        // InitializingRunnable receives both the context and the task; the thread is started
        // immediately and never joined.
        Thread thread = new Thread(new InitializingRunnable(context, initTask), "MtAnalytics-init");

        thread.start();

        return context;
    }

    /**
     * Returns null when neither sInstance nor EventContentProvider.instance.contextBinder holds a binder. sInstance
     * is only filled while still null, so a binder published concurrently by initialize is not
     * overwritten.
     */
    public static TeemoContext getInstance() {
        if(sInstance == null && EventContentProvider.instance != null) { //共享对象失效时尝试从ContentProvider中恢复
            // Read once outside the lock; a null here triggers a second read inside the lock, in
            // case another thread stored a binder in the meantime.
            ContextBinder binder = EventContentProvider.instance.contextBinder;
            synchronized (TeemoContext.class) {
                if(binder == null) {
                    if(sInstance == null && EventContentProvider.instance != null) {
                        ContextBinder restored = EventContentProvider.instance.contextBinder;
                        if(restored != null) {
                            sInstance = restored;
                        }
                    }
                } else if(sInstance == null) {
                    sInstance = binder;
                }
            }
        }

        // Null when no binder was found; otherwise whatever context the binder currently returns.
        return sInstance == null ? null : sInstance.getContext();
    }

    public static boolean isReady() {
        return sReady;
    }

    public static SwitcherControl getSwitchManager(TeemoContext context) {
        return context.switchManager;
    }

    public final EventSink storageCipher;
    public final boolean releaseMode;
    public final Context appContext;
    public final PreferenceStore storage;
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public final storage.listener.Callback provider;
    public final Consumer sensitiveProvider;
    public final Factory idProvider;
    public final NodeSink<Callback<ActivityRecord>> eventCache;
    public final NodeSink<Callback<ActivityRecord>> sessionCache;
    public final Transformer<Activity, ActivityRecord> activityCache;
    public final PolicyState memoryStore;
    public final Readiness diskStore;
    public final SwitcherControl switchManager;
    public boolean autoTracking;
    public final HashMap<String, EventHandler> handlers;//按名称注册的事件处理器
    public EventListenerHub listenerHub;

    /**
     * Builder references such as caches and providers are stored as they are, so the context
     * shares those objects with the caller.
     */
    public TeemoContext(Builder builder) {

        appContext = builder.context;

        boolean testEnv = builder.testEnv;

        releaseMode = builder.releaseMode;
        config = new Config(builder);
        config.setEnabled(builder.collectEnabled);
        // Storage receives this half-built context, and the two stores and the switch manager
        // below are all built on it, so it must come first.
        storage = new PreferenceStore(this);
        idProvider = builder.idProvider;
        provider = builder.provider;
        sensitiveProvider = builder.sensitiveProvider;
        activityCache = builder.activityCache;
        sessionCache = builder.sessionCache;
        eventCache = builder.eventCache;
        storageCipher = builder.storageCipher;

        ConfigListener switchRules = builder.switchRules;

        memoryStore = new PelviBex(storage);

        diskStore = new EPelviBex(storage);

        // Receives the builder's switch map, which is null if setSwitches was never called.
        switchManager = new SwitcherControl(storage, builder.switches);

        // isNewPlatform is called during construction, so an override runs before the subclass's
        // own fields are set; here it returns false, which gives the ActivityLifecycleListener.
        lifecycleCallbacks = this.isNewPlatform() ? new NewPlatformLifecycleListener() : new ActivityLifecycleListener();
        handlers = new HashMap<>();

        //初始化控制控制开关
        autoTracking = builder.autoTracking;
        privacyRestricted = builder.privacyRestricted;
        //初始化隐私和敏感控制
        if(builder.privacyControls != null) {
            // Copied at the same length, so later edits to the builder's array do not reach the
            // context; the array needs an entry for every PrivacyControl looked up later, C_GID
            // included.
            privacyControls = Arrays.copyOf(builder.privacyControls, builder.privacyControls.length);
        } else {
            // Defaults: one slot per PrivacyControl, filled by setDefaultPrivacyControls.
            privacyControls = new boolean[PrivacyControl.values().length];
            PrivacyControl.setDefaultPrivacyControls(privacyControls);
        }

        // In privacy-restricted mode GID is denied outright. Otherwise it needs both the C_GID
        // entry and the GDPR check. This reads the copy made above, defaults included.
        gdprAllowed = builder.privacyRestricted ? false : privacyControls[PrivacyControl.C_GID.ordinal()] && GDPRManager.isInGdprRegion(appContext);//判断GDPR是否允许获取GID

        if(builder.sensitiveDataControls != null) {
            sensitiveDataControls = Arrays.copyOf(builder.sensitiveDataControls, builder.sensitiveDataControls.length);
        } else {
            // Java zero-fills the array, so every field starts at
            // SensitiveDataControl.values()[0].
            sensitiveDataControls = new int[SensitiveData.values().length];
        }
    }

    /**
     * 是否使用新的生命周期回调
     * @return true表示使用新的回调
     */
    public boolean isNewPlatform() {
        // Fixed at false here; subclasses may override it, but the constructor has already
        // consulted it.
        return false;
    }

    /**
     * 按名称注册事件处理器
     */
    @MainThread
    public void registerHandler(String name, EventHandler handler) {
        // A second registration under the same name replaces the first.
        handlers.put(name, handler);
    }

    @MainThread
    public Bundle dispatchEvent(TeemoContext context, @NonNull String name, @Nullable String arg1, @Nullable Bundle arg2) {
        // An unknown name gives null instead of an exception; the handler receives the context
        // passed in, which need not be this one.
        EventHandler handler = handlers.get(name);
        return handler == null ? null : handler.handle(context, name, arg1, arg2);
    }

    /**
     * 非隐私受限且允许GID时，重新判断GDPR状态
     */
    public void refreshGdprState() {
        // Only recomputes when the context is not restricted and C_GID is on; otherwise
        // gdprAllowed keeps its current value, including a false set by the constructor.
        if (!privacyRestricted && isControlAllowed(PrivacyControl.C_GID)) {
            gdprAllowed = GDPRManager.isInGdprRegion(appContext);
        }
    }

    public interface EventHandler {
        Bundle handle(TeemoContext context, @NonNull String name, @Nullable String arg1, @Nullable Bundle arg2);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * 是否处于测试模式
     */
    @Override
    public boolean isPrivacyAllowed() {
        // Returns the test-environment flag from Config, which is set from Builder.testEnv.
        return config.isTestEnv();
    }

    @Override
    public boolean isOnline() {
        // Reports Builder.releaseMode; isReleaseBuild returns the same value.
        return releaseMode;
    }

    @Override
    public String getAppKey() {
        return config.getAppKey();
    }

    public boolean isReleaseBuild() {
        return isOnline();
    }

    @Override
    public boolean isInitialized() {
        // All three parts must report ready; Config requires a non-empty key, password and RSA key
        // and a positive version.
        return config.isInitialized()
                && storage.isInitialized()
                && switchManager.isInitialized();
    }

    @Override
    public void markInitialized() {
        // Config's step can read app resources and replace credentials; storage and the switch
        // manager are marked after it.
        config.markInitialized();
        storage.markInitialized();
        switchManager.markInitialized();
    }

    @Nullable
    @Override
    public storage.listener.Callback getCallbackListener() {
        return provider;
    }

    @Override
    public boolean isStarted() {
        // Returns privacyRestricted, so the restricted branch of isControlAllowed follows
        // setPrivacyRestricted.
        return privacyRestricted;
    }

    @Nullable
    @Override
    public Consumer getConsumer() {
        return sensitiveProvider;
    }

    @Override
    public SensitiveDataControl getSensitiveControl(SensitiveData field) {
        // Two-step lookup: the field's ordinal picks the stored level, and that level indexes
        // SensitiveDataControl.values(), so a stored 2 yields the third constant. A level outside
        // that range, or a builder array shorter than SensitiveData, throws
        // ArrayIndexOutOfBoundsException.
        return SensitiveDataControl.values()[sensitiveDataControls[field.ordinal()]];
    }

    @Override
    public boolean isControlAllowed(PrivacyControl control) {
        /*
         普通模式的控制权限始终有状态决定，Start模式（隐私受限）的控制权限只有GID才真正有权决定，其余都恒为false
         */
        if (isStarted()) {
            // Example: in restricted mode with privacyControls[C_GID] true, C_GID gives true and
            // every other control gives false, whatever its flag.
            switch (control) {
                case C_GID:
                    return privacyControls[control.ordinal()];
                default:
                    return false;
            }
        } else {
            // Unrestricted: the stored flag is returned unchanged for any control.
            return privacyControls[control.ordinal()];
        }
    }

    @Override
    public void refresh() {
        TraceManager.refresh();
    }

    @NonNull
    @Override
    public PreferenceStore getSecureStore() {
        return storage;
    }

    public Factory getEventFactory() {
        return idProvider;
    }

    @Override
    public String getUserId() {
        return "teemo";
    }

    @Override
    public int getSdkVersion() {
        return 15;
    }

    public String getSdkVersionName() {
        return "6.8.0";
    }

    @Override
    public short getVersion() {
        // Version from Config, which markInitialized may have replaced with the resource value.
        return config.getEtVersion();
    }

    @Override
    public String getAppId() {
        return config.getRsaKey();
    }

    public String getPlainUrl() {
        // Debug mode overrides the configured address with one of two fixed debug endpoints,
        // chosen by the debug test-environment switch.
        if(isDebugMode()) {
            return isTestEnvOn() ? "https://test-debug.collector.example/plain" : "https://debug.collector.example/plain";
        }

        // Null until Config.markInitialized has run, since Config starts without a plainUrl.
        return config.getPlainUrl();
    }

    //sdk env switcher
    public Boolean debugSwitchCache;
    /**
     * These caches use null for "not yet read": each is loaded once from the preference store and
     * then kept, and the setters replace debugSwitchCache and debugEnvSwitchCache directly.
     */
    public Boolean debugEnvSwitchCache;
    public Boolean serverDebugCache;

    public boolean isServerDebugOn() {
        if (serverDebugCache == null) {
            // While storage is not ready the method answers false without caching, so a later call
            // reads the preference again.
            if (storage == null || !storage.isInitialized()) {
                return false;
            }
            // Reads the same key as isDebugMode into its own cache; Boolean.valueOf gives true
            // only for "true" in any letter case, so a missing entry falls back to false.
            serverDebugCache = Boolean.valueOf(storage.getPreferences().getString("SERVER_DEBUG_SWITCH", "false"));
        }
        return serverDebugCache.booleanValue();
    }

    public final boolean isTestEnvOn() {
        if (debugEnvSwitchCache == null) {
            if (storage == null || !storage.isInitialized()) {
                TeemoLogger.debug("TeemoContext", "storage is not ready for get debug test env info!");
                return false;
            }
            // Stored as text: "true" reads as true, and anything else, including the default,
            // reads as false.
            debugEnvSwitchCache = Boolean.valueOf(storage.getPreferences().getString("SERVER_DEBUG_ENV_SWITCH",String.valueOf(false)));
        }

        return debugEnvSwitchCache.booleanValue();
    }

    @Override
    public boolean isDebug() {
        // Reports Config.enabled; see Builder.collectEnabled.
        return config.isEnabled();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void enableSwitchers(Switcher... switchers) {
        switchManager.updateSwitchers(switchers);
    }

    public void setSwitchersState(boolean enabled, Switcher... switchers) {
        switchManager.refreshSwitchers(enabled, switchers);
    }

    @Override
    public boolean isEnabled(Switcher switcher) {
        return switchManager.isEnabled(switcher);
    }

    public boolean isAutoTracking() {
        return autoTracking;
    }

    /**
     * 设置是否处于隐私受限模式
     */
    public void setPrivacyRestricted(boolean allowed) {
        // The argument becomes the restricted flag itself, so passing true turns restricted mode
        // on; gdprAllowed is not recomputed here.
        privacyRestricted = allowed;
    }

    public void setDebugMode(boolean open) {
        if (storage != null && storage.isInitialized()) {
            // The cache is updated together with the stored text, so isDebugMode sees the new
            // value at once without rereading storage.
            debugSwitchCache = Boolean.valueOf(open);
            storage.getEditor().putString("SERVER_DEBUG_SWITCH", String.valueOf(open));
        } else {
            // Before storage is ready the change is dropped and only logged; neither the cache nor
            // the preference changes.
            TeemoLogger.error("TeemoContext", "You can't change the debug state now!");
        }
    }

    public void setDebugEnvMode(boolean open) {
        if (storage != null && storage.isInitialized()) {
            debugEnvSwitchCache = Boolean.valueOf(open);
            // Writes the cached Boolean's text, "true" or "false", which isTestEnvOn parses back.
            storage.getEditor().putString("SERVER_DEBUG_ENV_SWITCH", String.valueOf(debugEnvSwitchCache));
        } else {
            TeemoLogger.error("TeemoContext", "You can't change the debug test env state now!");
        }
    }

    public boolean isDebugMode() {
        if (debugSwitchCache == null) {
            if (storage == null || !storage.isInitialized()) {
                TeemoLogger.debug("TeemoContext", "storage is not ready for get debug info!");
                return false;
            }
            debugSwitchCache = Boolean.valueOf(storage.getPreferences().getString("SERVER_DEBUG_SWITCH", "false"));
        }

        return debugSwitchCache.booleanValue();
    }

    @WorkerThread
    public EventListenerHub getListenerHub() {
        // Created on first request and reused afterward, so listeners added through any caller
        // land in the same hub that initialize wires up.
        if(listenerHub == null) {
            listenerHub = new EventListenerHub();
        }

        return listenerHub;
    }

    @Override
    public boolean isTracking() {
        // True only when the context was not restricted, C_GID was allowed and the GDPR check
        // passed, as set by the constructor or by refreshGdprState.
        return gdprAllowed;
    }

    public String getAppPassword() {
        return config.getAppPassword();
    }

    @Override
    public String getDeviceId() {
        return getAppPassword();
    }

    public String getAbAesKey() {
        return config.getAbAesKey();
    }

    public String getSccUrl() {
        // Null or empty configured values become "", so callers never receive null; before
        // markInitialized the result is always "".
        return config.getSccUrl()!= null && config.getSccUrl().length() != 0 ? config.getSccUrl() : "";
    }

    public String getSccUserUrl() {
        return config.getSccUserUrl()!= null && config.getSccUserUrl().length() != 0 ? config.getSccUserUrl() : "";
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public PolicyState getMemoryStore() {
        return memoryStore;
    }

    public Readiness getDiskStore() {
        return diskStore;
    }

    public EventSink getCipherProvider() {
        return storageCipher;
    }

    public NodeSink<Callback<ActivityRecord>> getEventCache() {
        return eventCache;
    }

    public Transformer<Activity, ActivityRecord> getActivityCache() {
        return activityCache;
    }

    public NodeSink<Callback<ActivityRecord>> getSessionCache() {
        return sessionCache;
    }

    /**
     * 全局回调通知
     */
    public interface ReadyCallback {
        void onReady(TeemoContext context);
    }

    /**
     * Inner, non-static class: markInitialized reaches the enclosing context's app resources
     * through TeemoContext.this.
     */
    public class Config implements Initializable {
        public String plainUrl;
        public String sccUrl;
        public String sccUserUrl;
        public boolean enabled = true;
        public boolean testEnv; //是否启用测试环境

        public String appKey = null;
        public String rsaKey = null;
        public short etVersion = 0;
        public String appPassword = null;
        public String abAesKey = null;
        public byte abAesVersion = 0;

        public Config(Builder builder) {
            appKey = builder.appKey;
            appPassword = builder.appPassword;
            rsaKey = builder.rsaKey;
            etVersion = builder.etVersion;
            abAesKey = builder.abAesKey;
            abAesVersion = builder.abAesVersion;
            testEnv = builder.testEnv;
        }

        String getPlainUrl() {
            return plainUrl;
        }

        String getAppKey() {
            return appKey;
        }

        String getRsaKey() {
            return rsaKey;
        }

        short getEtVersion() {
            return etVersion;
        }

        String getAppPassword() {
            return appPassword;
        }

        String getAbAesKey() {
            return abAesKey;
        }

        boolean isEnabled() {
            return enabled;
        }

        boolean setEnabled(boolean enabled) {
            // Assignment expression: returns the value just stored.
            return this.enabled = enabled;
        }

        String getSccUrl() {
            return sccUrl;
        }

        String getSccUserUrl() {
            return sccUserUrl;
        }

        boolean isTestEnv() {
            return testEnv;
        }

        @Override
        public boolean isInitialized() {
            // The same four-field test that markInitialized uses to decide whether to load
            // credentials from resources.
            return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appPassword) && !TextUtils.isEmpty(rsaKey) && etVersion > 0;
        }

        @Override
        public void markInitialized() {
            Resources resources = null;

            // The test flag picks both the endpoint set and which resource ids supply the
            // credentials and the AB key.
            if(isTestEnv()) {
                plainUrl = "http://test.collector.example/plain";
                sccUrl = "http://test.collector.example/scc";
                sccUserUrl = "http://test.collector.example/scc/u";
                resources = TeemoContext.getAppContext(TeemoContext.this).getResources();

                // Any one missing value replaces all four together, so a valid key is discarded
                // if, for example, etVersion is 0.
                if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appPassword) || TextUtils.isEmpty(rsaKey) || etVersion <= 0) {
                    appKey = resources.getString(R.string.teemo_test_app_key);
                    appPassword = resources.getString(R.string.teemo_test_app_password);
                    rsaKey = resources.getString(R.string.teemo_test_rsa_key);
                    etVersion = (short) resources.getInteger(R.integer.teemo_test_et_version);
                }

                // A caller-supplied AB key with a positive version is kept; the method logs and
                // returns early here, skipping the resource lookup.
                if(!TextUtils.isEmpty(abAesKey) && abAesVersion > 0) {
                    TeemoLogger.warn("TeemoContext", "Start with AppKey: %s%s", appKey, isTestEnv() ? " in mode t" : " in mode n");
                    return;
                }

                // A failure leaves the remaining AB fields as they were; if only the version
                // lookup fails, the key has already been replaced.
                try {
                    abAesKey = resources.getString(R.string.teemo_test_ab_aes_key);
                    abAesVersion = (byte) resources.getInteger(R.integer.teemo_test_ab_aes_version);
                } catch (Exception e) {
                    //缺少AB加密资源时忽略
                }
            } else {
                plainUrl = "https://collector.example/plain";
                sccUrl = "https://collector.example/scc";
                sccUserUrl = "https://collector.example/scc/u";

                resources = TeemoContext.getAppContext(TeemoContext.this).getResources();

                // Same rule as the test branch, using the production resource ids.
                if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appPassword) || TextUtils.isEmpty(rsaKey) || etVersion <= 0) {
                    appKey = resources.getString(R.string.teemo_app_key);
                    appPassword = resources.getString(R.string.teemo_app_password);
                    rsaKey = resources.getString(R.string.teemo_rsa_key);
                    etVersion = (short) resources.getInteger(R.integer.teemo_et_version);
                }

                if(!TextUtils.isEmpty(abAesKey) && abAesVersion > 0) {
                    TeemoLogger.warn("TeemoContext", "Start with AppKey: %s%s", appKey, isTestEnv() ? " in mode t" : " in mode n");
                    return;
                }

                try {
                    abAesKey = resources.getString(R.string.teemo_ab_aes_key);
                    abAesVersion = (byte) resources.getInteger(R.integer.teemo_ab_aes_version);
                } catch (Exception e) {
                    //缺少AB加密资源时忽略
                }
            }

            // Reached only when the AB key came from resources or failed to load; the early
            // returns log the same line.
            TeemoLogger.warn("TeemoContext", "Start with AppKey: %s%s", appKey, isTestEnv() ? " in mode t" : " in mode n");
        }
    }
}
