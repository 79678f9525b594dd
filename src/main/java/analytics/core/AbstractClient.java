/*
 * Base analytics client that turns a Teemo.Builder into a running TeemoContext and serves the
 * tracking, id and parameter calls made through Teemo. The constructor refuses a second live
 * client. It then, in order, sets log levels, builds the context through buildTeemo (which ends
 * with the subclass configure hook), calls onAttach, registers app-state tracking, installs the
 * log callback and sets a crash handler. The static agentHolder is shared with Teemo: getAgent
 * reads the running client from it, taking the holder from EventContentProvider when none is set
 * yet. Id, status and parameter calls read or write through the context and EventStore.
 */
package analytics.core;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.gid.GidRelatedInfo;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;

import app.analytics.event.ActivityLifecycleWriter;
import app.analytics.event.ActivityPageInfoCache;
import app.analytics.event.ActivityPageTracker;
import app.analytics.event.CrashHandler;
import app.analytics.event.TrackingCallbacks;
import analytics.collector.EventCollector;
import analytics.collector.EventRegistry;
import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.TeemoLogger;
import storage.prefs.GidKeys;
import app.sdk.modules.analytics.common.lifecycle.AppStateChecker;
import storage.listener.EventSink;
import app.component.event.CaseConfig;
import gid.request.GidApi;
import gid.request.GidHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link AbstractClient} is the base implementation of {@link TrackingCallbacks}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AbstractClient implements TrackingCallbacks, TeemoContext.ReadyCallback {

    /**
     * The context instance of the client.
     */
    public final TeemoContext teemo;

    /**
     * Shared by every client and by Teemo; it is volatile, so a holder assigned on one thread is
     * visible to getAgent on other threads.
     */
    public static volatile AgentHolder agentHolder;

    public static TrackingCallbacks getAgent() {
        // When no client constructor has set the holder, the content provider's binder is cast and
        // used instead; a binder that is not an AgentHolder throws ClassCastException here.
        if (agentHolder == null && EventContentProvider.instance != null) {
            agentHolder = (AgentHolder) EventContentProvider.instance.contextBinder;
        }
        if (agentHolder != null && agentHolder.getAgent() != null) {
            return agentHolder.getAgent();
        }
        // Logs and returns null, so callers such as Teemo.checkAgent must test the result.
        TeemoLogger.error("AbsClient_getAgent", "Please, initialize Teemo by calling 'Teemo.setup(Application).start()' before this invocation!");
        return null;
    }

    @Override
    public GidRelatedInfo getGidInfo() {
        return GidApi.fetchRelatedInfo(teemo);
    }

    public AbstractClient(Teemo.Builder builder) {
        // Once-only rule: a holder that already carries an agent means a client exists, so
        // construction fails before any state changes.
        if (agentHolder != null && agentHolder.getAgent() != null) {
            throw new UnsupportedOperationException("Teemo should be initialized for once only.");
        }
        agentHolder = builder.agentHolder;
        try {
            //初始化日志level
            TeemoLogger.setLevel(builder.fileLevel.getValue());
            if (builder.logLevel != null) {
                CaseConfig.setLevel(builder.logLevel.getValue());
            }
            // teemo is assigned before onAttach and AppStateChecker, which both read it.
            this.teemo = buildTeemo(builder);
            onAttach(this.teemo);
            AppStateChecker.register(builder.application, teemo.getUserId(), teemo.getLifecycleCallbacks());
            setLogCallback(builder.logCallback);
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        } finally {
            // Runs even when a step above throws, so the holder points at this instance and any
            // later construction fails the once-only check.
            agentHolder.setAgent(this);
        }
    }

    @Override
    public void trackEvent(TrackEvent event) {
        // Both track paths stop silently when the context or its EventSink is missing; this path
        // hands the event to the sink's onEventRemoved.
        if (teemo == null) {
            return;
        }
        EventSink provider = teemo.getCipherProvider();
        if (provider == null) {
            return;
        }
        provider.onEventRemoved(event);
    }

    @Override
    public void setUserId(String userId) {
        // Saved in EventStore as the global parameter "uid"; the setters further down work the
        // same way, each under its own key.
        EventStore.saveGlobalParam(teemo.getContext(), "uid", userId);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // DO NOTHING
    }

    @Override
    public String getPrimaryId() {
        // Each call creates a new object from the context and isStarted(); its id is what
        // Teemo.resolveGid returns as the gid.
        return teemo.getEventFactory().create(teemo, isStarted()).getId();
    }

    @Override
    public void trackEventInternal(TrackEvent event) {
        if (teemo == null) {
            return;
        }
        EventSink provider = teemo.getCipherProvider();
        if (provider == null) {
            return;
        }
        // Library-internal path with the same guards as trackEvent, except that the sink's
        // onEventAdded receives the event.
        provider.onEventAdded(event);
    }

    @Override
    public String getSecondaryId() {
        // Read from the secure store under GidKeys.OAID.
        return teemo.getSecureStore().get(GidKeys.OAID);
    }

    /**
     * Lets the subclass configure the context builder before it is built.
     */
    public abstract void configure(TeemoContext.Builder builder);

    /**
     * Indicates this client was start or not.
     *
     * @return true for startup.
     */
    public abstract boolean isStarted();

    /**
     * Invoked in construction, once the context has been built.
     *
     * @param teemoContext the context which are ready for service
     */
    public abstract void onAttach(TeemoContext teemoContext);

    /**
     * @param callback the log callback instance
     * @return null by default implementation
     */
    public storage.listener.Callback createCollector(@Nullable ValueCallback2 callback) {
        // buildTeemo passes this result to the context builder's setProvider, so null here means
        // no provider is set.
        return null;
    }

    /**
     * Set log callback to allow client to custom the level of processing.
     *
     * @param callback callback instance
     */
    public void setLogCallback(LogCallback callback) {
    }

    @Override
    public void onReady(TeemoContext teemoContext) {
        // DO NOTHING
    }

    public final TeemoContext buildTeemo(Teemo.Builder builder) {
        // Every setting is copied from the public builder; uploadEnabled feeds
        // setPrivacyRestricted and locationEnabled feeds setAutoTracking.
        TeemoContext.Builder privTeemoBuilder = new TeemoContext.Builder(builder.application, builder.agentHolder);
        privTeemoBuilder.setAppCredentials(
                builder.packageDigits,
                builder.channel,
                builder.ads,
                builder.versionCode,
                builder.deviceId,
                builder.typeParam
        );
        privTeemoBuilder.setTestEnv(builder.debugMode);
        privTeemoBuilder.setSwitches(builder.switchers);
        // Registers this client with the context builder as its ready callback, which declares
        // onReady.
        privTeemoBuilder.setReadyCallback(this);
        privTeemoBuilder.setProvider(createCollector(builder.logListener));
        privTeemoBuilder.setSensitiveProvider(builder.gidCallback);
        // New collector, registry and cache objects are created on each build and handed to the
        // context builder.
        privTeemoBuilder.setStorageCipher(new EventCollector());
        privTeemoBuilder.setSwitchRules(new EventRegistry());
        privTeemoBuilder.setActivityCache(new ActivityPageInfoCache(builder.flags));
        privTeemoBuilder.setSessionCache(new ActivityLifecycleWriter());
        privTeemoBuilder.setEventCache(new ActivityPageTracker());
        privTeemoBuilder.setCollectEnabled(builder.enableSwitch);
        privTeemoBuilder.setPrivacyRestricted(builder.uploadEnabled);
        privTeemoBuilder.setPrivacyControls(builder.privacyControls);
        privTeemoBuilder.setSensitiveDataControls(builder.sensitiveData);
        privTeemoBuilder.setAutoTracking(builder.locationEnabled);
        // Invoke subclass method
        configure(privTeemoBuilder);
        return privTeemoBuilder.build();
    }

    public void putParamsSecure(HashMap<String, String> extendMap) {
        this.writeParams(extendMap, true);
    }

    public void putParams(Map<String, String> extendMap) {
        this.writeParams(extendMap, false);
    }

    /**
     * Writes the non-empty keys of the map to the store; null values are stored as empty strings.
     * @param extendMap the values to write
     * @param secure whether the values are secure data
     */
    public final void writeParams(Map<String, String> extendMap, boolean secure) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : extendMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            // Entries with a null or empty key are dropped, so {"a": null, "": "x"} stores only
            // a="".
            if (!TextUtils.isEmpty(key)) {
                values.put(key, value);
            }
        }
        // All kept entries are saved in one call, with the secure flag passed through unchanged.
        EventStore.saveValues(teemo.getContext(), secure, values);
    }

    public void setPackageDigits(String digits) {
        EventStore.saveGlobalParam(teemo.getContext(), "package_digits", digits);
    }


    public void setUserAgent(String userAgent) {
        EventStore.saveGlobalParam(teemo.getContext(), "user_agent", userAgent);
    }

    public void setChannel(String channel) {
        EventStore.saveGlobalParam(teemo.getContext(), "channel", channel);
    }

    public void setAds(String ads) {
        EventStore.saveGlobalParam(teemo.getContext(), "ads", ads);
        // The same value is also handed to GidHelper.setGid.
        GidHelper.setGid(ads);
    }

    @Override
    public void setEnabled(boolean state, Switcher... switches) {
        // Switches cannot be changed through this client; the call only logs a message.
        TeemoLogger.info("AbsClient", "un-support operation s-On");
    }

    @Override
    public boolean isEnabled(Switcher s) {
        return teemo.isEnabled(s);
    }

    @Override
    public int getStatus() {
        // Built the same way as in getPrimaryId; Teemo.getGidStatus returns this value.
        return teemo.getEventFactory().create(teemo, isStarted()).getStatus();
    }

}
