/*
 * Central reporter for camera statistics events. It owns an event cache, six event objects built
 * on that cache, and a lifecycle corrector that groups them and can receive activity lifecycle
 * callbacks. The static init must run before the first getInstance, because the constructor reads
 * the application, the optional pending cache and the activity filter from static fields. Events
 * leave through reporterCallback and onEventReport to the AbsBaseStatistics delegate;
 * setStatisticsDelegate must supply it before the callback methods run, since only onEventReport
 * checks it for null. The start through flush methods only forward to the corrector, and a
 * class-keyed map holds session objects for get.
 */
package com.renvozo.library.media.camera.statistics.event;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;
import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import common.remoteconfig.RemoteConfigInfo;
import common.tasks.CompletionListener;
import common.tasks.ConfigTask;
import camera.params.ParameterSelection;
import camera.statistics.AbsBaseStatistics;
import camera.statistics.BaseDeviceInfo;
import camera.statistics.GlEsVersion;
import app.camera.event.CaptureEvent;
import app.camera.event.EventCache;
import app.camera.event.EventLifecycleCorrector;
import app.camera.event.EventStatisticsData;
import app.camera.event.OpenCameraEvent;
import app.camera.event.QuitCameraEvent;
import app.camera.event.StatisticsEvent;
import app.camera.event.SwitchCameraEvent;
import app.camera.event.SwitchRatioEvent;
import app.camera.event.TakePictureEvent;
import app.camera.strategy.CameraStrategy;
import app.camera.statistics.OnlineLogConfig;
import app.camera.util2.CameraLog;
import app.camera.diagnostics.api.EventReporter;
import app.camera.diagnostics.api.StatisticsFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmEventReporter implements StatisticsEvent.EventCallback {

    public static volatile ApmEventReporter instance;
    /**
     * Set by init and taken by the next constructor, which clears the field so the cache goes to
     * only one instance.
     */
    public static EventCache pendingConfig;

    /**
     * Event names that the static block adds to TimeConsumingCollector.detectionKeys when this
     * class loads.
     */
    public static final List<String> cameraEventNames = new ArrayList<String>() {
        {
            add("open_camera");
            add("quit_camera");
            add("switch_camera");
            add("switch_ratio");
            add("take_picture_event");
            add("capture_event");
        }
    };

    public static Application application;
    /**
     * Read only in the constructor and passed to the corrector, so replacing it later does not
     * reach an existing instance.
     */
    public static DirectController activityFilter;
    public static String sceneName;

    public AbsBaseStatistics statisticsDelegate;
    /**
     * Filled by getOperateParams and returned directly, so every caller gets this same shared map.
     */
    public final Map<String, String> operateParams = new HashMap<>(8);
    public final EventCache manager;

    public OpenCameraEvent activityHook;
    public QuitCameraEvent lifecycleHook;
    public SwitchCameraEvent eventHook;
    public SwitchRatioEvent memoryHook;
    public CaptureEvent cameraHook;
    public TakePictureEvent renderHook;
    public EventLifecycleCorrector hookSet;
    public Map<Class<?>, Object> delegateMap;

    /**
     * Turns EventReporter calls into AbsBaseStatistics calls, reading the delegate afresh on each
     * call.
     */
    public EventReporter reporterCallback = new EventReporter() {

        @Override
        public void logCustomEvent(String key, String name, String value) {
            getDelegate(ApmEventReporter.this).reportCameraEvent(key, name, value);
        }

        @Override
        public void reportEvent(String category, Map<String, Object> alarm, Map<String, Long> count,
            Map<String, Object> logs) {
            try {
                JSONObject json = new JSONObject();
                // Builds one metric object: name is the category, label holds alarm, metric holds
                // count, baggage holds logs. For example, category open with count {cost: 120,
                // bad: -1} yields metric {cost: 120}.
                json.put("category", "metric");
                json.put("name", category);
                JSONObject alarmObject = new JSONObject();
                JSONObject logObject = new JSONObject();
                JSONObject countObject = new JSONObject();
                if (alarm != null && alarm.size() > 0) {
                    for (Map.Entry<String, Object> entry : alarm.entrySet()) {
                        String name = entry.getKey();
                        Object value = entry.getValue();
                        // Null values in alarm and logs are skipped, so their keys never appear in
                        // the JSON.
                        if (value == null) {
                            continue;
                        }
                        alarmObject.put(name, value);
                    }
                }
                if (logs != null && logs.size() > 0) {
                    for (Map.Entry<String, Object> entry : logs.entrySet()) {
                        String name = entry.getKey();
                        Object value = entry.getValue();
                        if (value == null) {
                            continue;
                        }
                        logObject.put(name, value);
                    }
                }
                if (count != null && count.size() > 0) {
                    for (Map.Entry<String, Long> entry : count.entrySet()) {
                        String name = entry.getKey();
                        Long value = entry.getValue();
                        // Negative counts are dropped together with nulls; zero is kept.
                        if (value == null || value < 0) {
                            continue;
                        }
                        countObject.put(name, value);
                    }
                }
                json.put("label", alarmObject);
                json.put("metric", countObject);
                json.put("baggage", logObject);
                // category goes in as the session id argument with a null event name; with
                // StatisticsTeemoImpl as delegate, the non-empty json is then uploaded to APM.
                getDelegate(ApmEventReporter.this).attachSessionId(null, json, category);
            } catch (JSONException e) {
                // A JSON error only prints a stack trace and the whole event is dropped.
                e.printStackTrace();
            }
        }

        @Override
        public void reportStringEvent(String name, Map<String, String> values) {
            getDelegate(ApmEventReporter.this).reportEventMap(name, values);
        }

        @Override
        public void reportJsonEvent(String name, JSONObject sessionId, String data) {
            // The arguments go through in order, into attachSessionId's json and session id
            // parameters.
            getDelegate(ApmEventReporter.this).attachSessionId(name, sessionId, data);
        }
    };

    static {
        TimeConsumingCollector.detectionKeys.addAll(cameraEventNames);
    }

    /**
     * Supplies no pending cache, so the next instance creates its own EventStatisticsData.
     */
    public static void init(Application application, DirectController controller) {
        init(application, null, controller);
    }

    public static void init(Application app, EventCache config, DirectController controller) {
        // These values reach only an instance created afterwards; an existing instance keeps its
        // cache, filter and lifecycle registration.
        pendingConfig = config;
        activityFilter = controller;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ApmEventReporter", "[ApmApplicationNPE]ApmEventReporterInit"
                    + ",application:" + app);
        }
        application = app;
    }

    @WorkerThread
    public static void loadRemoteConfig(Application app) {
        GlEsVersion.preload(app);
        //首先监听本地
        CameraStrategy.getInstance().addLocalOnCompleteListener(new CompletionListener<RemoteConfigInfo>() {
            @Override
            public void onComplete(@NonNull ConfigTask<RemoteConfigInfo> task) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTCameraSimpleStrategyAdapter",
                            "load remote config from local complete,successful:" + task.isSuccessful());
                }
                if (task.isSuccessful()) {
                    //本地成功才回调
                    onRemoteConfigLoaded();
                }
            }
        });
        //监听网络
        CameraStrategy.getInstance().addNetWorkOnCompleteListener(new CompletionListener<Boolean>() {
            @Override
            public void onComplete(@NonNull ConfigTask<Boolean> task) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("MTCameraSimpleStrategyAdapter",
                            "load remote config from network complete,successful:" + task
                                    .isSuccessful());
                }
                if (task.isSuccessful()) {
                    onRemoteConfigLoaded();
                }
            }
        });
    }

    public static void onRemoteConfigLoaded() {
        initBugly();
    }

    /**
     * Reads the start flag and sample rate from OnlineLogConfig at call time, which is after a
     * config load has completed when reached through the listeners.
     */
    public static void initBugly() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraSimpleStrategyAdapter", "initBuglyLog");
        }
        OnlineLogHelper.initBuglyLog(OnlineLogConfig.getInstance().getStartBuglyLog(),
                OnlineLogConfig.getInstance().getBuglyLogSampleRate());
    }

    public static String generateUuid() {
        // The regex removes whitespace, asterisks, tabs and line breaks; a random UUID string
        // contains none of these, so the usual dashed form comes back.
        return UUID.randomUUID().toString().replaceAll("[\\s*\t\n\r]", "");
    }

    /**
     * @return 返回当前的application
     */
    @Nullable
    public static Application getApplication() {
        return application;
    }

    /**
     * 获取 {@link ApmEventReporter} 实例对象
     *
     * @return 唯一的实例
     */
    public static ApmEventReporter getInstance() {
        // Double-checked locking on the class; the first caller's constructor consumes
        // pendingConfig and registers the lifecycle callbacks.
        if (instance == null) {
            synchronized (ApmEventReporter.class) {
                if (instance == null) {
                    instance = new ApmEventReporter();
                }
            }
        }
        return instance;
    }

    public static String getSceneName() {
        return sceneName;
    }

    public static void setSceneName(@NonNull String currentSceneName) {
        sceneName = currentSceneName;
    }

    /**
     * Each of the following methods forwards to one fixed corrector callback, for example resume
     * to onDispatchFirstFrameAvailable; change the pairing only together with its callers.
     */
    public void start() {
        hookSet.onCameraStartPreview();
    }

    public void stop() {
        hookSet.onCameraStopPreview();
    }

    public void resume() {
        hookSet.onDispatchFirstFrameAvailable();
    }

    public void pause() {
        hookSet.onPrepareRenderPartner();
    }

    public void destroy() {
        hookSet.onScreenOutputReceiver();
    }

    public void reset() {
        hookSet.onStopEgl();
    }

    public void flush() {
        hookSet.onStopRenderPartner();
    }

    @MainThread
    public Map<String, String> getOperateParams() {
        // The delegate collects the cache's camera_sdk_operate parameters into operateParams, and
        // that same shared map is returned.
        AbsBaseStatistics delegate = getDelegate(this);
        AbsBaseStatistics.collectEventParams(manager, operateParams, "camera_sdk_operate", delegate, null);
        return operateParams;
    }

    public void setEnabled(boolean enable) {
        manager.setEnabled(enable);
    }

    public ApmEventReporter() {
        // Takes the cache handed to init if one is waiting, else a new EventStatisticsData; either
        // way it is cleared before use.
        if (pendingConfig != null) {
            this.manager = pendingConfig;
            pendingConfig = null;
        } else {
            this.manager = new EventStatisticsData();
        }
        this.manager.clear();

        activityHook = new OpenCameraEvent(manager, this);
        lifecycleHook = new QuitCameraEvent(manager, this);
        eventHook = new SwitchCameraEvent(manager, this);
        memoryHook = new SwitchRatioEvent(manager, this);
        cameraHook = new CaptureEvent(manager, this);
        renderHook = new TakePictureEvent(manager, this);
        // The corrector gets all six event objects, each built on the same cache with this
        // instance as its callback.
        hookSet = new EventLifecycleCorrector(activityHook,
                lifecycleHook, eventHook, memoryHook, cameraHook, renderHook);
        // Without an application from init, no lifecycle callbacks are registered and the
        // corrector only sees the calls forwarded by this class.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(hookSet);
        }
        hookSet.setReporter(activityFilter);
        // Holds session objects keyed by their exact runtime class.
        delegateMap = new HashMap<>(2);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public AbsBaseStatistics getStatisticsDelegate() {
        return statisticsDelegate;
    }

    public void setStatisticsDelegate(@NonNull AbsBaseStatistics statisticsDelegate) {
        this.statisticsDelegate = statisticsDelegate;
    }

    /**
     * Returns null until setStatisticsDelegate has been called.
     */
    public static AbsBaseStatistics getDelegate(ApmEventReporter reporter) {
        return reporter.statisticsDelegate;
    }

    @Override
    public EventReporter getEventReporter() {
        return reporterCallback;
    }

    @Override
    public CaptureEvent getExtendedReporter() {
        return cameraHook;
    }

    public SwitchCameraEvent getEventHook() {
        return eventHook;
    }

    @Override
    public TakePictureEvent getEglReporter() {
        return renderHook;
    }

    @Override
    public QuitCameraEvent getFallbackBaseReporter() {
        return lifecycleHook;
    }

    @Override
    public SwitchRatioEvent getResolutionReporter() {
        return memoryHook;
    }

    @Override
    public OpenCameraEvent getBaseReporter() {
        return activityHook;
    }

    @Override
    public <T> T get(Class<T> tClass) {
        // The unchecked cast holds, because setSessionObject stores each object under its own exact
        // class.
        return (T) delegateMap.get(tClass);
    }

    @Override
    public ParameterSelection getCameraInfo() {
        return BaseDeviceInfo.getAiEngineInfo();
    }

    @Override
    public void setCameraInfo(ParameterSelection parameter) {
        BaseDeviceInfo.setAiEngineInfo(parameter);
    }

    @Override
    public void setSessionObject(Object payload) {
        // Keyed by exact runtime class, so a later object of the same class replaces the earlier
        // one, and a subclass object is not found by get with its parent class.
        delegateMap.put(payload.getClass(), payload);
    }

    @Override
    public void setTrackingObject(Object payload) {
        // Removes the stored object only when it is the very same instance; null, an unknown class
        // or a different object of the same class leaves the map unchanged.
        if (payload == null) {
            return;
        }
        Object target = delegateMap.get(payload.getClass());
        if (target == null) {
            return;
        }
        if (target == payload) {
            delegateMap.remove(payload.getClass());
        }
    }

    /**
     * Spans go to the event cache: start begins the named event, stop logs its time.
     */
    public final StatisticsFacade.SpanTimer spanTimer = new StatisticsFacade.SpanTimer() {
        @Override
        public void start(String name) {
            // start calls flush on the cache with the span name; stop calls getCount with the name
            // and ignores its result.
            manager.flush(name);
        }

        @Override
        public void stop(String name) {
            manager.getCount(name);
        }
    };

    @Override
    public StatisticsFacade.SpanTimer getTimer() {
        // getTimer and getRenderTimer return the same timer, so both kinds of span act on the one
        // cache.
        return spanTimer;
    }

    @Override
    public StatisticsFacade.SpanTimer getRenderTimer() {
        return spanTimer;
    }

    @Override
    public void onEventReport(JSONObject sessionId, String tag) {
        // Unlike the reporterCallback methods, this path skips a null delegate.
        AbsBaseStatistics delegate = getDelegate(this);
        if (delegate != null) {
            AbsBaseStatistics.reportEvent("camera_sdk_operate", sessionId, delegate, tag);
        }
    }

    @Override
    public void onEventSkipped() {
        // A skipped event still refreshes operateParams from the cache through the delegate.
        getOperateParams();
    }

    /**
     * 判断 activity 是否为相机 activity
     */
    public interface DirectController {
        boolean isCameraActivity(Activity activity);

        boolean isCameraQuitActivity(Activity activity);
    }
}
