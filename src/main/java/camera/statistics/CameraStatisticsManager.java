/*
 * Gathers camera statistics from camera, session, activity, preview and frame callbacks. It
 * forwards them to an ApmEventReporter, a CameraStateReporter, an FpsLogger and the device-info
 * collectors, all of which share one statistics delegate chosen in the constructor. onCameraTimed
 * begins a session: it makes a session UUID when no customId is given and reads the collection
 * switches from CameraStrategy. It then finds the CameraHubPipeline among the server's observers,
 * attaches FPS and engine listeners to it, and notifies the UrlListener observers. onCameraSetup
 * stores the camera config that process() needs for per-frame reports, and onPreviewError or
 * onUpdateFinished clears it. Changes to extraInfo set dirty, which stays set until
 * FpsLogger.logFps reports success.
 */
package camera.statistics;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.basecamera.v2.CameraInfoImpl2;
import com.renvozo.library.media.camera.statistics.StatisticsTeemoImpl;
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.media.renderarch.arch.input.camerainput.StringAnalysisEntity;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.dispatch.CameraSession;
import app.camera.fps.FpsLogger;
import app.camera.fps.FpsMetrics;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.PictureInfo;
import app.camera.util2.CameraLog;
import app.render.input.CameraHubPipeline;
import app.render.input.RenderFpsManager;
import app.state.AppState;
import camera.strategy.base.CameraStrategy;
import g.p.g.p.t.buffer.state.FrameContext;
import render.egl.EglInfo;
import app.gl.config.EglFactory;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import graph.nodes.PipelineProcessor;
import media.camera.listener.AnyThreadSizeListener;
import media.camera.listener.ByteFrameListener;
import media.camera.listener.CameraLifecycleListener;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.LifecycleListener;
import media.camera.listener.MainThreadCameraSetupListener;
import media.camera.listener.NameListener;
import media.camera.listener.TimedCameraListener;
import media.camera.listener.UrlListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import media.egl.queue.EngineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CameraStatisticsManager implements
        TimedCameraListener,
        LifecycleListener,
        LifecycleEventHandler,
        ByteFrameListener,
        NameListener,
        MainThreadCameraSetupListener,
        CameraLifecycleListener,
        PipelineProcessor,
        AnyThreadSizeListener,
        NodeProvider {

    /**
     * Wraps the builder's FPS metrics around the shared statistics delegate. The output and input
     * FPS listeners attached in onCameraTimed feed it.
     */
    public final FpsLogger cameraStats;

    /**
     * Copied from the builder. It gates the FPS listener setup, FpsLogger's metrics and
     * hasFrameData.
     */
    public boolean statsEnabled = true;
    /**
     * Set when extraInfo gains or changes an entry. It is cleared only when logFps returns true,
     * so a pending change is carried into later FPS updates until one of them is logged.
     */
    public boolean dirty;

    public final AbsBaseStatistics statistics;

    public CameraStateReporter reporter;
    public ApmEventReporter apmReporter;

    /**
     * Set by setServer and nulled in onDestroy(CameraSession). notifyCameraSet and
     * notifyFrontCameraSet read its observer list without a null check.
     */
    public NodeServer pipeline;
    public CameraHubPipeline fpsRenderer;
    /**
     * Remembers which pipeline already has FPS listeners, so a repeated onCameraTimed with the
     * same pipeline does not register them twice.
     */
    private CameraHubPipeline fpsListenersRenderer;

    /**
     * Set by onVisibilityChanged. While true, onPreviewMessage drops the open-failure types listed
     * there.
     */
    public volatile boolean ignoreErrors = false;
    /**
     * Made fresh in each onCameraTimed when customId is empty, and cleared again in
     * onDestroy(CameraSession).
     */
    public String sessionUuid;
    /**
     * Takes the name from onNameChanged and is nulled by onNameAdded. It goes to reporter.onFrame
     * next to, and separate from, getSessionId().
     */
    public volatile String sessionId;
    /**
     * Set to true by onNameRemoved and to false by onNameAdded. process() uses it to choose the
     * "record" or "preview" label.
     */
    public boolean recording;
    public String customId;

    /**
     * Set in onCameraSetup and nulled by onPreviewError and onUpdateFinished. process() reports
     * nothing while it is null.
     */
    public CameraConfig cameraInfo;
    public final Map<String, String> extraInfo = new HashMap<>(2);
    public String extraTag;
    /**
     * Last texture size read from the "txsz" FPS analysis entry, used to detect a change.
     */
    public String textureSize;
    /**
     * Set from camera.isCamera2() in onCameraTimed. It picks "Camera2" or "Camera1" for open
     * reports and the code 2 or 1 for the EGL reporter.
     */
    public boolean useCamera2;

    public final DeviceWrapper deviceInfoCollector;
    public AnrCiaReporter anrReporter;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which therefore must
     * have one. The runnables from onNameAdded and onNameRemoved run on that thread.
     */
    public final Handler mainHandler = new Handler();
    /**
     * The same instance is added in onCameraTimed and removed in onDestroy(CameraSession), so it must not be
     * replaced between the two calls.
     */
    public EngineListener cameraListener = new EngineListener() {
        @Override
        public void onSurfaceChanged(EglFactory event) {
            // 检查 GPU 是否已设置
            if (!BaseDeviceInfo.hasInfo("gpu_renderer")
                    || !BaseDeviceInfo.hasInfo("gpu_vendor")) {
                BaseDeviceInfo.setGpuInfo(GLES20.glGetString(GLES20.GL_RENDERER), GLES20.glGetString(GLES20.GL_VENDOR), EglInfo.getGlVersion());
            }
        }

        @Override
        public void onEngineStart() {
        }

        @Override
        public void onRelease() {
        }
    };

    public CameraStatisticsManager(Builder builder) {
        // Made per manager and handed to the node graph through collectNodes. onCameraTimed
        // enables it or not.
        anrReporter = new AnrCiaReporter();
        statsEnabled = builder.statsEnabled;
        customId = builder.customId;
        // builder.apmReporter must be non-null, since it is dereferenced here. Only when it has no
        // statistics delegate is a StatisticsTeemoImpl taken and handed back to it; otherwise the
        // existing object is reused.
        if (builder.apmReporter.getStatisticsDelegate() == null) {
            statistics = StatisticsTeemoImpl.getInstance();
            builder.apmReporter.setStatisticsDelegate(statistics);
        } else {
            statistics = builder.apmReporter.getStatisticsDelegate();
        }
        // Only a StatisticsTeemoImpl is given the ApmEventReporter.getApplication() value; other
        // implementations are used as they come.
        if (statistics instanceof StatisticsTeemoImpl) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraStatisticsManager", "[ApmApplicationNPE]initApm,application:" + ApmEventReporter.getApplication());
            }
            ((StatisticsTeemoImpl) statistics).initApm(
                    ApmEventReporter.getApplication());
        }
        apmReporter = builder.apmReporter;
        // Published globally; onCameraSetup later reads the EGL reporter back through
        // StatisticsHolder.getReporter().
        StatisticsHolder.setReporter(apmReporter);
        // FpsLogger and CameraStateReporter both report through the same delegate chosen above.
        cameraStats = new FpsLogger(statistics, builder.cameraStats);
        cameraStats.setMetricsEnabled(statsEnabled);
        deviceInfoCollector = new DeviceWrapper();
        reporter = new CameraStateReporter(statistics);
    }

    @Override
    public void setServer(NodeServer server) {
        pipeline = server;
    }

    @Override
    public void onViewCreated(CameraSession controller, Bundle extra) {
    }

    @Override
    public void onCreate(CameraSession controller, Bundle extra) {
        // Closes the "build_to_create" interval that onCameraTimed opens, and opens
        // "create_to_resume", which onResume(CameraSession) closes. The expected order is
        // onCameraTimed, then onCreate, then onResume.
        apmReporter.getBaseReporter().getTimestamp("build_to_create");
        apmReporter.getBaseReporter().markEvent("create_to_resume");
    }

    @Override
    public void onSaveInstanceState(CameraSession controller, Bundle extra) {
    }

    @Override
    public void onResume(CameraSession controller) {
        apmReporter.getBaseReporter().getTimestampFor("before_open_preview", 3);
        apmReporter.getBaseReporter().getTimestamp("create_to_resume");
    }

    @Override
    public void onPause(CameraSession controller) {
    }

    @Override
    public void onStart(CameraSession controller) {
    }

    @Override
    public void onStop(CameraSession controller) {
    }

    @Override
    public void onDestroy(CameraSession controller) {
        // Dropping the server means the next onCameraTimed only finds a pipeline after setServer
        // has been called again.
        pipeline = null;
        if (fpsRenderer != null) {
            // Removes the same cameraListener instance that onCameraTimed added to this pipeline's
            // default engine.
            fpsRenderer.getCameraAdapter().getDefaultEngine().removeEngineListener(cameraListener);
        }
        // An id derived from customId is kept across sessions. A generated one is dropped so the
        // next onCameraTimed makes a new one.
        if (TextUtils.isEmpty(customId)) {
            sessionUuid = null;
        }
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera camera) {
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig info) {
        if (camera != null && info != null) {
            cameraInfo = info;
            // Maps facing to 1 for "BACK_FACING", 0 for "FRONT_FACING" and -1 for anything else.
            // The same value goes to collectCameraInfo and setBackCamera.
            int facing = -1;
            if ("BACK_FACING".equals(info.getCameraFacing())) {
                facing = 1;
            } else if ("FRONT_FACING".equals(info.getCameraFacing())) {
                facing = 0;
            }
            deviceInfoCollector.collectCameraInfo(facing, info, camera.getCameraParameters());
            ApmEventReporter.getInstance().getExtendedReporter().setExtraEnabled(CameraStrategy.getInstance().getStrategyVersion());
            ApmEventReporter.getInstance().getExtendedReporter().setBackCamera(facing);
            if (info != null) {
                ApmEventReporter.getInstance().getExtendedReporter().setSupportPreviewSizes(info.getSupportedPreviewSizes());
            }
            // Camera2 capabilities are collected only when isCamera2() holds, info is a CameraInfoImpl2
            // and the API level is 21 or higher.
            if (camera.isCamera2() && info instanceof CameraInfoImpl2
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CameraInfoImpl2 cameraInfoImpl2 = (CameraInfoImpl2) info;
                ApmEventReporter.getInstance().getExtendedReporter().setCamera2Flag(1);
                deviceInfoCollector.setUseCamera2(true);
                deviceInfoCollector.collectCameraCaps(
                        cameraInfoImpl2.getSensitivityRange(),
                        cameraInfoImpl2.getExposureTimeRange(),
                        cameraInfoImpl2.getAwbModes(),
                        cameraInfoImpl2.getMinFocusDistance(),
                        cameraInfoImpl2.getFpsSizeMap(),
                        cameraInfoImpl2.getFrameCount(),
                        cameraInfoImpl2.isZslEnabled(),
                        cameraInfoImpl2.getControlModes(),
                        cameraInfoImpl2.getSceneModes());
            } else {
                deviceInfoCollector.setUseCamera2(false);
                ApmEventReporter.getInstance().getExtendedReporter().setCamera2Flag(0);
            }
        }
        // Runs even when camera or info is null. The API label comes from useCamera2, which was
        // last set in onCameraTimed.
        reporter.reportOpenSuccess(useCamera2
                ? "Camera2" : "Camera1", getSessionId());
        StatisticsHolder.getReporter().getEglReporter().reportEglErrorCode(
                useCamera2 ? 2 : 1);
    }

    @Override
    public void onCameraTimed(@Nullable MTCamera camera, long openCameraTime) {

        // With customId "abc" no UUID is made and getSessionId() returns "abc". With an empty
        // customId every call makes a new UUID.
        if (TextUtils.isEmpty(customId)) {
            sessionUuid = generateSessionUuid();
        }

        GlEsVersion.preload(AppState.Companion.getInstance().getContext());

        //是否进行设备信息收集
        boolean sIsRandomEnable = CameraStrategy.getInstance().isInfoCollectionOpen();
        boolean anrExtendLogEnable = CameraStrategy.getInstance().isAnrExtendLogEnabled();

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraStatisticsManager", "[DeviceInfoCollect]collectOpen：" + sIsRandomEnable + " anr extendId:" + anrExtendLogEnable);
        }

        // ANR extended logging is switched on or off anew on every camera open, according to the
        // strategy flag.
        anrReporter.setEnabled(anrExtendLogEnable);


        BaseDeviceInfo.setEnabled(sIsRandomEnable);
        deviceInfoCollector.setEnabled(sIsRandomEnable);
        BaseDeviceInfo.collectDeviceInfo(AppState.Companion.getInstance().getContext());

        if (camera != null) {
            camera.setStatisticsContext(apmReporter, ApmEventReporter.getSceneName(), sessionUuid);
            this.useCamera2 = camera.isCamera2();
        }
        if (pipeline != null) {
            // If several observers are CameraHubPipeline, the last one in the list wins. If none
            // is found, the fpsRenderer from an earlier call stays in place.
            for (int i = 0, s = pipeline.getObserverList().size(); i < s; i++) {
                if (pipeline.getObserverList().get(i) instanceof CameraHubPipeline) {
                    fpsRenderer = (CameraHubPipeline) pipeline.getObserverList().get(i);
                }
            }
        }
        if (fpsRenderer != null) {
            if (statsEnabled && fpsListenersRenderer != fpsRenderer) {
                fpsListenersRenderer = fpsRenderer;
                fpsRenderer.addOnOutputFpsUpdateListener(new RenderFpsManager.FpsUpdateListener() {
                    @Override
                    public void onFpsUpdate(long elapsedNanos, @Nullable Map<String, FpsSampler.AnalysisEntity> analysisMap) {
                        if (analysisMap != null) {
                            // The "txsz" entry is cast to StringAnalysisEntity, so a different
                            // type stored under that key would throw ClassCastException.
                            StringAnalysisEntity strResutl = (StringAnalysisEntity) analysisMap.get("txsz");
                            if (strResutl != null) {
                                String textureSize = strResutl.getStrValue();
                                if (TextUtils.isEmpty(textureSize)) {
                                    if (CameraLog.isEnabled()) {
                                        CameraLog.logInfo("MTCameraStatisticsManager", "textureSize is null");
                                    }
                                } else {
                                    // Only a changed size marks dirty and is put into extraInfo.
                                    // For example, "1080x1920" followed by "1080x1920" leaves
                                    // dirty untouched.
                                    if (!textureSize.equals(CameraStatisticsManager.this.textureSize)) {
                                        CameraStatisticsManager.this.dirty = true;
                                        CameraStatisticsManager.this.extraInfo.put("txsz", textureSize);
                                    }
                                }
                                // An empty value is stored too. A later "1080x1920" then differs
                                // from "" and marks dirty again.
                                CameraStatisticsManager.this.textureSize = textureSize;
                                // Clears the value after reading it, so a stale size is not read
                                // again on the next update.
                                strResutl.setStrValue(null);
                            }
                        }
                        // extraInfo and dirty go into every FPS log, and dirty is reset only when
                        // logFps reports true.
                        if (cameraStats.logFps(elapsedNanos, analysisMap, extraInfo, dirty)) {
                            dirty = false;
                        }
                    }

                    @Override
                    public void onStuckFrame() {
                        reporter.checkStuck();
                    }
                });
                fpsRenderer.addOnInputFpsUpdateListener(new RenderFpsManager.FpsUpdateListener() {
                    @Override
                    public void onFpsUpdate(long elapsedNanos, @Nullable Map<String, FpsSampler.AnalysisEntity> analysisMap) {
                        // The input-side listener records only the elapsed time and ignores the
                        // analysis map.
                        cameraStats.logInputFps(elapsedNanos);
                    }
                });
            }
            // Runs on every onCameraTimed whenever a pipeline is known. onDestroy(CameraSession)
            // removes the same instance.
            fpsRenderer.getCameraAdapter().getDefaultEngine().addEngineListener(cameraListener);
        }
        // Records the camera-build step with the given open time, then opens "build_to_create",
        // which onCreate(CameraSession, Bundle) closes.
        apmReporter.getBaseReporter().recordStepAt("before_camera_build", 1, getSessionId(), openCameraTime);
        apmReporter.getBaseReporter().getTimestampFor("camera_build", 2);
        apmReporter.getBaseReporter().markEvent("build_to_create");

        // The front notification is optional and carries ApmEventReporter.getSceneName(), not the session id.
        // Both notifications dereference pipeline, so it must be non-null here.
        if (!TextUtils.isEmpty(ApmEventReporter.getSceneName())) {
            notifyFrontCameraSet(ApmEventReporter.getSceneName());
        }
        notifyCameraSet(getSessionId());
    }

    @Override
    public void onCameraClosed(@NonNull MTCamera camera) {

    }

    @Override
    public void onCameraReleased(@NonNull MTCamera camera) {
    }

    @Override
    public void onCameraConfigured(@NonNull MTCamera camera, PictureInfo pictureInfo) {
    }

    public void pauseReporting() {
        reporter.pauseReporting();
    }

    @Override
    public void onPreviewMessage(String errorType) {
        if (ignoreErrors) {
            // While ignoreErrors is true, the listed open failures return without a report. Any
            // other type, and every type when ignoreErrors is false, is reported as an open
            // failure.
            switch (errorType) {
                case "OPEN_CAMERA_ERROR":
                case "OPEN_ERROR_MAX_CAMERAS_IN_USE":
                case "OPEN_ERROR_CAMERA_DISABLED":
                case "CAMERA_PERMISSION_DENIED":
                case "OPEN_ERROR_CAMERA_2":
                case "OPEN_CAMERA_TIMEOUT":
                case "OPEN_ERROR_CAMERA_SERVICE":
                case "OPEN_ERROR_CAMERA_DEVICE":
                case "OPEN_ERROR_CAMERA_IN_USE":
                    return;
                default:
                    break;
            }
        }
        reporter.reportOpenFail(useCamera2
                ? "Camera2" : "Camera1", errorType, getSessionId());
    }

    @Override
    public void onPreviewBound() {

    }

    public void resumeReporting() {
        reporter.resumeReporting();
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldAspectRatio, @NonNull AspectRatioOption newAspectRatio) {
        // Preview size changes and preview release both restart FpsLogger's frame window.
        cameraStats.resetFrameWindow();
    }

    @Override
    public void onPreviewStarted() {
        apmReporter.getExtendedReporter().setTraceId(getSessionId());
    }

    @Override
    public void onPreviewReleased() {
        cameraStats.resetFrameWindow();
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onMainThreadSetup() {
    }

    @Override
    public void onPreviewPaused() {
    }

    /**
     * Activity callbacks map to ApmEventReporter calls under other names: onCreate calls stop,
     * onStart calls start, onResume calls reset, onPause calls flush, onStop calls resume,
     * onDestroy calls destroy and onRestart calls pause.
     */
    @Override
    public void onCreate() {
        apmReporter.stop();
    }

    @Override
    public void onStart() {
        apmReporter.start();
    }

    @Override
    public void onResume() {
        apmReporter.reset();
    }

    @Override
    public void onPause() {
        apmReporter.flush();
    }

    @Override
    public void onStop() {
        apmReporter.resume();
    }

    @Override
    public void onPreviewResumed() {
        apmReporter.getFallbackBaseReporter().recordStepWithTraceId("before_camera_release",
                1, getSessionId());
    }

    @Override
    public void onDestroy() {
        apmReporter.destroy();
    }

    @Override
    public void onRestart() {
        apmReporter.pause();
    }

    @Override
    public void onCameraClosed() {
        reporter.finishSession(getSessionId());
    }

    @Override
    public void onNameChanged(String name) {
        sessionId = name;
    }

    @Override
    public void onNameAdded(String tag) {
        // Nulls the frame-report name at once. The FpsLogger update is posted to mainHandler's
        // thread along with the captured tag.
        recording = false;
        sessionId = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraStats.onRunningChanged(false, tag);
            }
        });
    }

    @Override
    public void onNameRemoved(String tag) {
        recording = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraStats.onRunningChanged(true, tag);
            }
        });
    }

    @Override
    public void collectNodes(@NonNull List<Node> nodes) {
        // Adds the ANR reporter to the node graph, which is how it receives payload and event
        // callbacks.
        nodes.add(anrReporter);
    }

    @Override
    public boolean hasFrameData() {
        return statsEnabled;
    }

    public void setStatisticsType(int type) {
        statistics.setStatisticsType(type);
    }

    public void putExtraInfo(String key, @NonNull String value) {
        // Putting "k"="v" twice changes nothing the second time, while "k"="w" replaces the value
        // and marks dirty. value must be non-null because equals is called on it.
        if (!extraInfo.containsKey(key) || !value.equals(extraInfo.get(key))) {
            extraInfo.put(key, value);
            dirty = true;
        }
    }

    @Override
    public void onVisibilityChanged(boolean ignore) {
        ignoreErrors = ignore;
    }

    @Override
    public void onFirstFrameAvailable() {
        cameraStats.markFrameAvailable();
    }

    @Override
    public void onPreviewError(String message) {
        cameraInfo = null;
    }

    @Override
    public void onUpdateFinished() {
        // Clearing the config first makes process() stop per-frame reporting at once.
        cameraInfo = null;
        Map<String, String> deviceInfo = deviceInfoCollector.getInfoMap();
        Map<String, String> baseDeviceInfo = BaseDeviceInfo.getInfoMapWithAi();
        // Reports only when both maps have entries. putAll lets base-device values override camera
        // values under the same key, and the collector is cleared whether or not anything was
        // sent.
        if (deviceInfo.size() > 0 && baseDeviceInfo.size() > 0) {
            Map<String, String> report = new HashMap<>(deviceInfo);
            report.putAll(baseDeviceInfo);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTCameraStatisticsManager",
                        "[DeviceInfoCollect]report to teemo:" + report);
            }
            statistics.reportEventMap("camera_sdk_device_info_by_camera", report);
        } else if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraStatisticsManager",
                    "[DeviceInfoCollect]cameraInfo or deviceInfo size 0");
        }
        deviceInfoCollector.clear();
    }

    @Override
    public void onPreviewAttached() {
        if (cameraInfo != null) {
            // Passes true for a front camera and false for back or unknown facing. null is passed
            // when no config is stored, as after onUpdateFinished or onPreviewError.
            apmReporter.getEventHook().setFrontToBack(
                    "FRONT_FACING".equals(cameraInfo.getCameraFacing()));
        } else {
            apmReporter.getEventHook().setFrontToBack(null);
        }
        apmReporter.getEventHook().recordStepWithTraceId("before_switch_camera", 1, getSessionId());
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption outputRatio) {
        apmReporter.getExtendedReporter().setRatio(outputRatio);
    }

    @Override
    public void onSizesUpdated(@NonNull AspectRatioOption inputRatio, @NonNull AspectRatioOption outputRatio, boolean change2input, boolean change2output) {
        apmReporter.getResolutionReporter().updateSizeChanged(change2input, change2output);
        apmReporter.getResolutionReporter().recordStepWithTraceId("before_switch_ratio", 1, getSessionId());
    }

    @Override
    public Object process(FrameContext context) {
        // Reads the field once into a local, so a concurrent nulling cannot happen between the
        // check and its use.
        CameraConfig info = cameraInfo;
        if (context == null || context.framebuffer == null || info == null) {
            return null;
        }
        // Frames being rendered only report their framebuffer size. All other frames produce a
        // full onFrame report.
        if (context.rendering) {
            apmReporter.getExtendedReporter().reportSize(context.framebuffer.getWidth(), context.framebuffer.getHeight());
            return null;
        }
        reporter.onFrame(recording ? "record" : "preview", sessionId,
                context.params.filter, context.params.pixelBuffer, context.params.maskBuffer, context.params.strength,
                context.framebuffer.getWidth(), context.framebuffer.getHeight(), getSessionId(), extraTag);
        return null;
    }

    @Override
    public String getName() {
        return "Statistics_Process_Texture";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public String getSessionId() {
        // customId "abc" gives "abc". An empty customId gives sessionUuid, which is null before
        // the first onCameraTimed or after onDestroy(CameraSession) has cleared it.
        return TextUtils.isEmpty(customId) ? sessionUuid : customId;
    }

    public final void notifyCameraSet(final String sessionId) {
        ArrayList<CameraFeature> callbacks = pipeline.getObserverList();
        for (int i = 0; i < callbacks.size(); i++) {
            // Each UrlListener observer receives onUrlFailed with the id passed in, which is
            // getSessionId() at the call in onCameraTimed.
            if (callbacks.get(i) instanceof UrlListener) {
                ((UrlListener) callbacks.get(i)).onUrlFailed(sessionId);
            }
        }
    }

    public final void notifyFrontCameraSet(final String sessionId) {
        ArrayList<CameraFeature> callbacks = pipeline.getObserverList();
        for (int i = 0; i < callbacks.size(); i++) {
            // Each UrlListener observer receives onUrlLoaded with the value passed in, which is
            // the scene name at the call in onCameraTimed.
            if (callbacks.get(i) instanceof UrlListener) {
                ((UrlListener) callbacks.get(i)).onUrlLoaded(sessionId);
            }
        }
    }

    @Override
    public void onByteFrame(byte[] data, int width, int height) {

    }

    public final String generateSessionUuid() {
        // The regex removes whitespace and asterisks. A UUID string contains neither, so the
        // standard 36-character hyphenated form is returned.
        return UUID.randomUUID().toString().replaceAll("[\\s*\t\n\r]", "");
    }

    /**
     * apmReporter must be set before build(), because the constructor calls it directly.
     * cameraStats and customId have no setters and are assigned through their public fields.
     */
    public static class Builder {
        public ApmEventReporter apmReporter;
        public FpsMetrics cameraStats;
        public String customId;
        public boolean statsEnabled = true;

        public CameraStatisticsManager build() {
            return new CameraStatisticsManager(this);
        }

        public Builder setApmReporter(ApmEventReporter reporter) {
            this.apmReporter = reporter;
            return this;
        }

        public Builder setStatsEnabled(boolean enabled) {
            this.statsEnabled = enabled;
            return this;
        }

    }
}
