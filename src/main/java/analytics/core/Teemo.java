/*
 * Static entry point to the analytics library. Builder gathers credentials, log levels, switches
 * and privacy settings. Builder.start validates them and calls start, which creates one client:
 * MainClient in the main process, LiteMainClient elsewhere. That client registers itself in the
 * shared AgentHolder. After that, each public call fetches the client through getClient, and most
 * first pass checkAgent, which logs and reports an error and returns a no-op or default when no
 * client or context exists. Gid lookups fall back to a cached value when no client is running.
 */
package analytics.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.gid.GidRelatedInfo;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;

import app.analytics.event.SwitchClient;
import app.analytics.event.TrackingCallbacks;
import app.control.TeemoContext;
import analytics.model.activity.EventRecord;
import analytics.reporting.ErrorReporter;
import analytics.reporting.TeemoLogger;
import deviceinfo.helper.EventDeviceInfoHelper;
import storage.listener.Consumer;
import app.sdk.modules.analytics.common.log.LogLevel;
import app.device.info.AppInfoUtils;
import gid.request.GidHelper;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;

public class Teemo {

    /**
     * Set from builder.debugMode at the start of initClient, before the client is constructed, and
     * null until then.
     */
    public static Boolean debugEnabled;

    /**
     * Initializes the agent with the given builder.
     *
     * @param builder Used to configure agent.
     * @see #builder(Application)
     */
    public static void start(final Builder builder) {
        Teemo.initClient(builder);
    }

    public static boolean checkAgent(String action) {
        // Needs both a client and a TeemoContext instance; the action text tags the log line and
        // the error report.
        if (getClient() == null || TeemoContext.getInstance() == null) {
            TeemoLogger.error("Teemo_" + action, "getAgent == null");
            ErrorReporter.reportError(action + " getAgent == null");
            return false;
        }
        return true;
    }

    public static TrackingCallbacks getClient() {
        return AbstractClient.getAgent();
    }

    /**
     * Returns the device id (gid).
     *
     * @return The value of device id, or an empty string when it is unknown.
     * @see #getOaid()
     */
    public static String getGid() {
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            TeemoLogger.info("Teemo_getGid", "getAgent == null");
            ContentProvider provider = EventContentProvider.instance;
            // Without a context, the content provider's context is used instead; with no provider
            // either, the result is "".
            return provider != null ? resolveGid(provider.getContext()) : "";
        } else {
            return resolveGid(context.getContext());
        }
    }

    /**
     * Returns the gid, falling back to the cached value when no client is running.
     */
    public static String resolveGid(@Nullable Context appContext) {
        SwitchClient client = getClient();
        if (client == null) {
            // With no running client, the cached gid is read when a Context is available, and ""
            // is returned otherwise.
            return appContext != null ? GidHelper.loadCachedContent(appContext) : "";
        }
        String gid = client.getPrimaryId();
        // A null id from the client becomes "".
        return gid != null ? gid : "";
    }

    /**
     * Returns the info related to the gid.
     *
     * @return related gid(s)
     */
    @WorkerThread
    public static GidRelatedInfo getGidRelatedInfo() {
        if (!checkAgent("getGidRelatedInfo")) {
            // Callers always get a non-null info object, which is empty when no client runs or the
            // client returns null.
            return new GidRelatedInfo();
        }
        GidRelatedInfo info = getClient().getGidInfo();
        return info == null ? new GidRelatedInfo() : info;
    }

    /**
     * Returns the status of the gid, or 0 when no client is running.
     */
    public static int getGidStatus() {
        if (!checkAgent("getGidStatus")) {
            return 0;
        }
        return getClient().getStatus();
    }

    /**
     * Returns the secondary device id (OAID), or an empty string when it is unknown.
     *
     * @see #getGid()
     * @see #getGidStatus()
     */
    public static String getOaid() {
        // Returns "" when the context or the client is missing, or when the id is null; each
        // missing case is logged.
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            TeemoLogger.info("Teemo_getOaid", "teemoContext == null");
        } else {
            SwitchClient client = getClient();
            if (client == null) {
                TeemoLogger.info("Teemo_getOaid", "getAgent == null");
            } else {
                String oaid = client.getSecondaryId();
                return oaid == null ? "" : oaid;
            }
        }
        return "";
    }

    public static void initClient(final Builder builder) {
        Long startTime = null;
        // Timing is measured only at log level 4 or below, and the elapsed time is logged as a
        // warning at the end.
        if (TeemoLogger.getLevel() <= 4) {
            startTime = System.currentTimeMillis();
        }

        // The process check reads the C_RUNNING_APP_PROCESS privacy flag, so the builder's
        // privacyControls must be final before start.
        boolean mainProcess = AppInfoUtils.isMainProcessWithFlag(builder.application, builder.privacyControls[PrivacyControl.C_RUNNING_APP_PROCESS.ordinal()]);
        if (builder.agentHolder == null) {
            // The client constructor registers itself in this holder, so the holder must exist
            // first.
            builder.agentHolder = new AgentHolder.DefaultAgentHolder();
        }

        final AbstractClient client;
        try {
            debugEnabled = builder.debugMode;
            // The constructor builds the whole context and throws if a client already exists; any
            // exception is passed to errorAndThrow.
            client = mainProcess ? new MainClient(builder) : new LiteMainClient(builder);
        } catch (Exception e) {
            TeemoLogger.errorAndThrow("Teemo", "Init failure:" + e);
            return;
        }
        // Repeats the registration already done in AbstractClient's constructor.
        builder.agentHolder.setAgent(client);

        if (startTime != null) {
            TeemoLogger.warn("Teemo", "TimeElapsed(%s):%sms", "Teemo.setup", System.currentTimeMillis() - startTime);
        }
    }

    public static boolean isSwitchOn(Switcher s) {
        if (!checkAgent("isSwitchOn")) {
            return false;
        }
        return getClient().isEnabled(s);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Boolean getDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Refreshes the gid and broadcasts a forced request for the ab-testing code.
     */
    public static void requestAbTesting() {
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            return;
        }

        // Steps run in order: GDPR state, a forced gid refresh, the extended gid data, and a reset
        // of the device-info init flag, all before the broadcast is sent.
        context.refreshGdprState();
        GidHelper.refreshGid(context, true);
        GidHelper.fetchExtend(context);
        EventDeviceInfoHelper.resetInitFlag();

        // LocalBroadcastManager delivers only to receivers registered in this process;
        // REQUEST_PARAM_FORCE set to true marks the request as forced.
        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");
        intent.putExtra("REQUEST_PARAM_FORCE", true);
        LocalBroadcastManager.getInstance(context.getContext()).sendBroadcast(intent);
    }

    // ======================== User related ===========================

    public static void setBaseModeEnabled(boolean enabled) {
        if (!checkAgent("setBaseMode")) {
            return;
        }
        // Passed to onEnabledChanged, which does nothing in AbstractClient.
        getClient().onEnabledChanged(enabled);
    }

    public static void setUserId(String userId) {
        if (!checkAgent("setUserId")) {
            return;
        }
        getClient().setUserId(userId);
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public static void setSwitch(boolean state, Switcher... switchers) {
        if (!checkAgent("switchOn")) {
            return;
        }
        // In AbstractClient this call only logs.
        getClient().setEnabled(state, switchers);
    }

    /**
     * @param switchers the switchers to turn on
     * @see #setSwitch(boolean, Switcher...)
     */
    public static void switchOn(Switcher... switchers) {
        setSwitch(true, switchers);
    }

    //==================== Business related =================


    public static void trackEventFull(int flowId, int pageId, String eventId, long duration, int status, EventRecord.EventParam... params) {

        // Each overload uses its own action tag, so the logs show which one was called without a
        // client.
        if (!checkAgent("trackEvent$6")) {
            return;
        }
        getClient().trackEvent(new TrackEvent(flowId, pageId, eventId, duration, status, params));
    }

    public static void trackEventShort(int flowId, int pageId, String eventId, EventRecord.EventParam... params) {

        if (!checkAgent("trackEvent$4")) {
            return;
        }
        // Duration and status default to 0.
        getClient().trackEvent(new TrackEvent(flowId, pageId, eventId, 0, 0, params));
    }

    public static void trackEventSimple(String eventId, EventRecord.EventParam... params) {

        if (!checkAgent("trackEvent$1")) {
            return;
        }
        // The four-argument TrackEvent constructor fixes flow id 1 and page id 0.
        getClient().trackEvent(new TrackEvent(eventId, 0L, 0, params));
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void trackEventInternal(int flowId, int pageId, String eventId, long duration, int status, EventRecord.EventParam... params) {
        if (!checkAgent("trackEvent$S6")) {
            return;
        }
        // Goes to the client's trackEventInternal instead of trackEvent, which in AbstractClient
        // reaches the sink's onEventAdded.
        getClient().trackEventInternal(new TrackEvent(flowId, pageId, eventId, duration, status, params));
    }

    /**
     * 用于构建 {@link Teemo} 的启动参数
     */
    public static class Builder {

        /**
         * Required: start() throws when it is null.
         */
        public final Application application;

        public String packageDigits;
        public String channel;
        public String ads;
        public short versionCode;
        public String deviceId;
        public byte typeParam;
        public String appName;
        public String reservedInfo;
        public String reservedExtra;

        public LogLevel logLevel = null;
        public LogLevel fileLevel;
        @Deprecated
        public LogLevel consoleLevel = fileLevel = LogLevel.DEFAULT;
        /**
         * Default flags value, handed to ActivityPageInfoCache when the context is built.
         */
        public int flags = 273;
        public AgentHolder agentHolder = null;
        public boolean enableSwitch = true;
        public LogCallback logCallback = null;
        public HashMap<String, String> globalParams = null;
        public HashMap<String, String> extraHeaders = null;
        public boolean debug = false;
        /**
         * initClient and buildTeemo read debugMode, not debug.
         */
        public boolean debugMode = false;

        /**
         * The constructor puts NETWORK to true, and setSwitch adds or overwrites entries.
         */
        public ArrayMap<Switcher, Boolean> switchers = new ArrayMap<>(8);

        public ValueCallback2 logListener;
        /**
         * Copied to the context builder's setPrivacyRestricted.
         */
        public boolean uploadEnabled = false;
        /**
         * One slot per PrivacyControl value, indexed by ordinal; the constructor sizes it and
         * fills it with the defaults.
         */
        public boolean[] privacyControls;
        public int[] sensitiveData;
        public boolean locationEnabled = true;
        public boolean phoneEnabled = true;
        public String extra;
        public Consumer gidCallback;

        public Builder(Application application) {
            this.privacyControls = new boolean[PrivacyControl.values().length];
            this.sensitiveData = new int[SensitiveData.values().length];
            this.application = application;
            switchers.put(Switcher.NETWORK, Boolean.TRUE);
            PrivacyControl.setDefaultPrivacyControls(privacyControls);
        }

        public Builder setAllPrivacy() {
            // Turns every privacy control on, overriding the defaults.
            Arrays.fill(privacyControls, true);
            return this;
        }

        /**
         * Set the control flags.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setUploadEnabled(boolean enabled) {
            this.uploadEnabled = enabled;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setLogListener(@Nullable ValueCallback2 logListener) {
            this.logListener = logListener;
            return this;
        }

        public Builder setFileLevel(LogLevel fileLevel) {
            this.fileLevel = fileLevel;
            return this;
        }

        public Builder setSwitch(Switcher k, boolean v) {
            switchers.put(k, v);
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public void start() {
            if (application == null) {
                throw new InvalidParameterException("mApplication isn't null.");
            }
            if (fileLevel == null || consoleLevel == null) {
                throw new InvalidParameterException("LogConsoleLevel and LogFileLevel isn't null.");
            }
            // A second start while a client exists only logs and returns.
            if (getClient() != null) {
                TeemoLogger.info("Teemo", "repeat call Teemo init! Please check");
                return;
            }
            Teemo.start(this);
        }
    }


}
