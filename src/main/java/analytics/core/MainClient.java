/*
 * Full client that copies builder settings at construction, then in onReady fills the secure store
 * with device identifiers and wires collectors, reporters and session listeners into the context's
 * listener hub before applying optional builder strings. onEnabledChanged clears cached id state
 * when the mode flips and records an is_base_mode event on the analytics executor. GidListener
 * drops repeated gid/status results and otherwise broadcasts a forced refresh request and a
 * gid_change event. SessionReceiver turns local session broadcasts into LogCallback calls, and
 * network responses are forwarded to the optional RecordCallback.
 */
package analytics.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider;
import com.renvozo.library.analytics.sdk.db.EventContentProvider;
import com.renvozo.library.analytics.tm.MainSessionListener;

import storage.listener.Callback;
import storage.listener.Factory;
import storage.listener.TaskInfo;
import deviceinfo.helper.EventDeviceInfoHelper;
import analytics.network.ResponseCallback;
import analytics.network.http.HttpResponse;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.device.info.DeviceIdUtils;
import app.analytics.sdk.core.common.util.StringUtil;
import app.elralor.DebugEnvSync;
import analytics.collector.AppListCreator;
import analytics.collector.DeviceStatusReporter;
import analytics.collector.EventBuilder;
import analytics.collector.EventCleaner;
import analytics.collector.WifiCollector;
import app.control.EventListenerHub;
import app.control.TeemoContext;
import teemo.database.EventStore;
import teemo.database.SdkInfoProvider;
import analytics.executor.AnalyticsExecutor;
import analytics.reporting.OaIdManager;
import analytics.reporting.TeemoLogger;
import analytics.model.activity.EventRecord.EventParam;
import app.analytics.event.AppLifecycleObserver;
import app.analytics.event.PelviBexRequester;
import app.analytics.event.EmergencyPelviBexRequester;
import app.analytics.event.ExitInfoReporter;
import app.analytics.event.GidStartupTrigger;
import gid.request.GidHelper;
import g.p.g.c.mdid.MdidTrigger;
import app.analytics.sdk.core.payload.PayloadFlusher;
import app.analytics.sdk.core.payload.PayloadRecorder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MainClient extends AbstractClient implements ResponseCallback {

    /**
     * True only on Android 11 (VERSION_CODES.R, API 30) or later when the builder enabled it; the
     * value is also handed to ActivityTaskProvider and ExitInfoReporter.
     */
    public final boolean trackingEnabled;
    public final boolean debugEnabled;
    /**
     * These four builder strings are applied in onReady, each only when non-empty, through
     * setChannel, setPackageDigits, setAds and setUserAgent respectively.
     */
    public final String appKey;
    public final String secretKey;
    public final String channelCode;
    public final String userAgent;

    /**
     * Created by setLogCallback on the first non-null callback and registered once; later
     * callbacks only swap its listener.
     */
    public SessionReceiver sessionReceiver;
    /**
     * Optional; onNetworkResponse does nothing while this is null, and nothing in this class
     * assigns it.
     */
    public RecordCallback reporter;

    public MainClient(Teemo.Builder builder) {
        super(builder);
        // Global params go through putParamsSecure and extra headers through putParams; either map
        // is skipped when null.
        if (builder.globalParams != null) {
            putParamsSecure(builder.globalParams);
        }

        if (builder.extraHeaders != null) {
            putParams(builder.extraHeaders);
        }
        trackingEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && builder.phoneEnabled;
        debugEnabled = builder.debugMode;
        appKey = builder.appName;
        secretKey = builder.reservedInfo;
        channelCode = builder.reservedExtra;
        userAgent = builder.extra;
        ActivityTaskProvider.setPersistEnabled(trackingEnabled);
    }

    /**
     * Each identifier is written only when its stored value is empty, so values already in the
     * secure store are kept across starts.
     */
    public final void initStorage(TeemoContext teemoContext) {
        PreferenceStore store = teemoContext.getSecureStore();
        Context context = teemoContext.getContext();
        if (TextUtils.isEmpty((String) store.get(GidKeys.ANDROID_ID))) {
            store.put(GidKeys.ANDROID_ID, DeviceIdUtils.getAndroidId(context, null, teemoContext));
        }
        // 预置监听器中的 gid 与状态
        if (teemoContext.getCallbackListener() instanceof GidListener) {
            Factory factory = teemoContext.getEventFactory();
            // Seeding the listener with the current pair means a first onResult carrying the same
            // gid and status counts as unchanged and sends no broadcast or gid_change event.
            TaskInfo gidModel = factory.create(teemoContext, false);

            GidListener gidListener = (GidListener) teemoContext.getCallbackListener();
            gidListener.setGid(gidModel.getId());

            gidListener = (GidListener) teemoContext.getCallbackListener();
            gidListener.setStatus(gidModel.getStatus());
        }

        // In tracking mode only the Android id is stored; IMEI, ICCID and MAC are not read.
        if (teemoContext.isTracking()) {
            return;
        }

        if (TextUtils.isEmpty((String) store.get(GidKeys.IMEI))) {
            store.put(GidKeys.IMEI, DeviceIdUtils.getImei(context, null, teemoContext));
        }

        if (TextUtils.isEmpty((String) store.get(GidKeys.ICCID))) {
            store.put(GidKeys.ICCID, DeviceIdUtils.getIccId(context, null, teemoContext));
        }

        if (TextUtils.isEmpty((String) store.get(GidKeys.MAC_ADDR))) {
            store.put(GidKeys.MAC_ADDR, DeviceIdUtils.getMacAddress(context, null, teemoContext));
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Captured before super.onEnabledChanged and setPrivacyRestricted run, since those may
        // change the started state; the cache reset and event below run only when enabled differs
        // from it.
        boolean primaryIdChanged = enabled != teemo.isStarted();
        super.onEnabledChanged(enabled);
        teemo.setPrivacyRestricted(enabled);
        if (primaryIdChanged) {
            GidHelper.clearCachedInfo();
            EventDeviceInfoHelper.resetInitFlag();

            // 模式变化后记录 is_base_mode 事件
            AnalyticsExecutor.getInstance().post(() -> {
                Context context = teemo.getContext();
                // If the context is gone when the task runs, the event is dropped and the hub's
                // logging flag is left unchanged.
                if (context == null) {
                    return;
                }

                teemo.enableSwitchers();
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventName("is_base_mode");
                eventBuilder.setTimestamp(System.currentTimeMillis());
                eventBuilder.setEventType(1);
                eventBuilder.setPriority(1);
                // For example onEnabledChanged(true) stores the event with type "1", and false
                // stores "0".
                eventBuilder.addParam("type", enabled ? "1" : "0");
                EventStore.insertEvent(context, eventBuilder.build());
                teemo.getListenerHub().setLoggingEnabled(enabled);
            });
        }
    }

    /**
     * Remembers the last gid and status seen, starting at null and 0 until seeded by initStorage
     * or set by a result.
     */
    public static final class GidListener implements Callback {
        public final ValueCallback2 listener;
        public int status = 0;
        public String gid;

        public GidListener(ValueCallback2 listener) {
            this.listener = listener;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public final void setGid(String gid) {
            this.gid = gid;
        }

        @Override
        public void onResult(TaskInfo gidModel) {
            String gid = gidModel.getId();
            final int status = gidModel.getStatus();
            // Both values must match to skip; e.g. the same gid with status 1 after 0 still sends
            // the broadcast and notifies the listener, but emits no gid_change since only the gid
            // is compared below.
            if (StringUtil.isEqual(this.gid, gid) && this.status == status) {
                return;
            }

            // Without a context instance the broadcast and event are skipped, but the stored pair
            // and the listener are still updated.
            final TeemoContext context = TeemoContext.getInstance();
            if (context != null) {
                Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");
                intent.putExtra("REQUEST_PARAM_FORCE", true);
                LocalBroadcastManager.getInstance(context.getContext()).sendBroadcast(intent);

                if (!TextUtils.equals(this.gid, gid)) {
                    // A null old or new gid is reported as an empty string.
                    Teemo.trackEventShort(3, 1,
                            "gid_change",
                            new EventParam("old_gid", this.gid != null ? this.gid : ""),
                            new EventParam("new_gid", gid != null ? gid : ""));
                }
            }
            // The pair is stored before the listener runs, so a repeated result arriving from
            // inside the listener is ignored.
            this.gid = gid;
            this.status = status;
            ValueCallback2 listener = this.listener;
            if (listener != null) {
                listener.onEvent(gid, status);
            }
        }
    }

    /**
     * Ignores broadcasts without a non-empty EXTRA_SESSION_ID and any action other than the two
     * session actions.
     */
    public static final class SessionReceiver extends BroadcastReceiver {
        public LogCallback sessionListener;

        public SessionReceiver(LogCallback listener) {
            this.sessionListener = listener;
        }

        public final void setSessionListener(LogCallback listener) {
            sessionListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String sessionId = intent.getStringExtra("EXTRA_SESSION_ID");
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            if ("com.renvozo.library.analytics.ACTION_SESSION_START".equals(action)) {
                // Read into a local once so a concurrent setSessionListener(null) cannot clear it
                // between the check and the call.
                LogCallback listener = sessionListener;
                if (listener != null) {
                    listener.onError(sessionId);
                }
            } else if ("com.renvozo.library.analytics.ACTION_SESSION_END".equals(action)) {
                LogCallback listener = sessionListener;
                if (listener != null) {
                    listener.onInfo(sessionId);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled, Switcher... switchers) {
        // Once the context is initialized the state is applied at once; before that it is posted
        // to the analytics executor.
        if (teemo != null && teemo.isInitialized()) {
            teemo.setSwitchersState(enabled, switchers);
        } else {
            AnalyticsExecutor.getInstance().post(() -> {
                teemo.setSwitchersState(enabled, switchers);
            });
        }
    }

    @Override
    public Callback createCollector(ValueCallback2 callback) {
        // Each call returns a new listener; initStorage seeds it only when it is the context's
        // callback listener.
        return new GidListener(callback);
    }

    @Override
    public void onNetworkResponse(long sendTime, HttpResponse response) {
        if (reporter != null) {
            // The body is decoded as UTF-8 and a null body is passed as null; code, headers, error
            // and sendTime pass through as received.
            reporter.onTrack(response.getHttpCode(), response.getBody() == null ? null : new String(response.getBody(), kotlin.text.Charsets.UTF_8), sendTime, response.getHeaders(), response.getError());
        }
    }

    @Override
    public void setLogCallback(LogCallback callback) {
        final SessionReceiver receiver = this.sessionReceiver;
        // A null callback before any receiver exists does nothing; once a receiver exists, a null
        // callback mutes it without unregistering.
        if (receiver == null && callback != null) {
            sessionReceiver = new SessionReceiver(callback);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renvozo.library.analytics.ACTION_SESSION_START");
            intentFilter.addAction("com.renvozo.library.analytics.ACTION_SESSION_END");
            LocalBroadcastManager.getInstance(teemo.getContext())
                .registerReceiver(sessionReceiver, intentFilter);
        } else if (receiver != null) {
            receiver.setSessionListener(callback);
        }
    }

    @Override
    public void configure(TeemoContext.Builder builder) {
        builder.setReleaseMode(true);
        builder.setIdProvider(GidHelper.getDataProvider());
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public void onAttach(TeemoContext teemoContext) {
    }

    @Override
    public void onReady(TeemoContext teemoContext) {
        // Storage is filled and the gid listener seeded before super.onReady; listener
        // registration, debug sync and builder strings follow.
        initStorage(teemoContext);

        super.onReady(teemoContext);

        Context context = teemoContext.getContext();

        EventListenerHub listenerHub = teemoContext.getListenerHub();

        DeviceStatusReporter deviceStatusReporter = new DeviceStatusReporter();

        // The same MdidTrigger sits on both the pid list and the log switcher list, so it gets
        // both kinds of callback.
        MdidTrigger mdidTrigger = new MdidTrigger();
        listenerHub.addPidListener(mdidTrigger);
        listenerHub.addLogSwitcher(mdidTrigger);

        listenerHub.addPidListener(new OaIdManager());

        listenerHub.addPidListener(new PayloadRecorder());
        // Created here but added to the event list only after the gid startup trigger.
        PayloadFlusher payloadFlusher = new PayloadFlusher();

        // If the hub notifies in insertion order, moving these registrations changes which object
        // sees pid and event callbacks first.
        GidStartupTrigger gidStartupTrigger = new GidStartupTrigger();
        listenerHub.addPidListener(gidStartupTrigger);
        listenerHub.addEventListener(gidStartupTrigger);

        listenerHub.addEventListener(payloadFlusher);

        listenerHub.addPidListener(new EventCleaner());

        listenerHub.addSessionListener(new MainSessionListener(this));

        AppListCreator appListCreator = new AppListCreator();
        listenerHub.addEventListener(appListCreator);
        listenerHub.addLogSwitcher(appListCreator);

        // A shared instance; its session listeners and its foreground listener are registered
        // separately.
        AppLifecycleObserver lifecycleObserver = AppLifecycleObserver.getInstance();
        listenerHub.registerSessionListeners(lifecycleObserver);
        listenerHub.registerEventListeners(lifecycleObserver.getForegroundListener());
        listenerHub.addEventListener(SdkInfoProvider.INSTANCE);
        listenerHub.registerSessionListeners(EventContentProvider.createCallbackFactory());

        // Registered on the pid, state and event lists.
        WifiCollector wifiCollector = new WifiCollector(context);
        listenerHub.addPidListener(wifiCollector);
        listenerHub.addStateListener(wifiCollector);
        listenerHub.addEventListener(wifiCollector);

        PelviBexRequester pelviBexRequester = new PelviBexRequester();
        listenerHub.addPidListener(pelviBexRequester);
        listenerHub.addEventListener(pelviBexRequester);

        EmergencyPelviBexRequester requester = new EmergencyPelviBexRequester();
        listenerHub.addPidListener(requester);
        listenerHub.addEventListener(requester);

        listenerHub.addStateListener(deviceStatusReporter);
        listenerHub.addEventListener(deviceStatusReporter);

        // Receives debugEnabled and trackingEnabled as fixed by the constructor.
        listenerHub.addPidListener(new ExitInfoReporter(debugEnabled, trackingEnabled));

        DebugEnvSync.syncDebugEnv(teemoContext);

        // Each setter runs only for a non-empty value; an empty or null builder string skips it.
        if (!TextUtils.isEmpty(appKey)) {
            setChannel(appKey);
        }
        if (!TextUtils.isEmpty(secretKey)) {
            setPackageDigits(secretKey);
        }
        if (!TextUtils.isEmpty(channelCode)) {
            setAds(channelCode);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            setUserAgent(userAgent);
        }

        TeemoLogger.warn("SetupMainClient", "On initialized done!");
    }

}
