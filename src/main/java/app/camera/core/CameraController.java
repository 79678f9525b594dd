/*
 * Assembles a camera preview pipeline on a NodeServer and forwards preview lifecycle calls to it.
 * The constructor first stores the host, the session map and FeatureFactory2, because
 * setupPipeline reads those fields while it registers the input source manager, the screen
 * renderer and, when AI is enabled, the AI engine component. The constructor then adds
 * orientation, gesture, VideoRecorder, AudioProcessor, statistics, exposure and confirm-helper
 * nodes. The camera control used for still capture comes from the manager's active source and is
 * rebound whenever a resource callback reports a new primary source. Lifecycle overrides pause,
 * resume, start and stop the CameraHubPipeline frame source alongside screen rendering.
 */
package app.camera.core;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCoreCameraInstance;
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager;
import com.renvozo.library.media.camera.hub.camera.controller.ConfirmFragmentHelper;

import app.camera.dispatch.CameraSession;
import app.ai.engine.component.AiEngineComponent;
import app.ai.engine.component.CameraAiEngineProxy;
import ai.result.AIEngineInitConfig;
import ai.result.AiResult;
import app.camera.listener2.CameraCallback;
import app.camera.preview.CameraListeners;
import app.camera.stage2.RenderStageBase;
import app.camera.pipeline.CaptureRenderer;
import app.camera.util.EngineNames;
import camera.feature.CameraGestureDispatcher;
import camera.feature.ComponentHost;
import camera.feature.OrientationFeature;
import app.preview.output.RenderPreviewManager;
import app.camera.encode.VideoRecorder;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import media.camera.listener.ResourceMapListener;
import app.camera.util2.CameraLog;
import camera.params.AspectRatioOption;
import camera.params.PreviewParams;
import app.camera.shutter.CaptureCallback;
import app.state.AppState;
import app.dump.DumpCallback;
import app.dump.DumpInfo;
import app.dump.MediaDumpControl;
import app.dump.MediaInfo;
import app.render.input.CameraHubPipeline;
import render.engine.frame.RenderContract.ResultCallback;
import media.egl.queue.EngineQueue;
import app.input.source.InputSource;
import app.input.source.InputSourceManager;
import app.input.source.SourceAttribute;
import app.input.source.SourceConfig;
import app.input.source.SourceLifecycle;
import app.camera.control.CameraControl;
import app.camera.config.CameraOptions;
import app.camera.config.HubOptions;
import ai.result.ModelType;
import render.config.ComponentConfig;
import app.camera.config.CameraRenderConfig;
import media.render.context.RenderContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相机控制器：组装输入源、渲染与 AI 引擎组件，并转发预览生命周期
 */
public class CameraController extends SourceLifecycle implements ResourceMapListener {
    private static final String TAG = "MTCameraControllerImpl";

    /**
     * Node server that each component built here is added to; the hub provider, the ArCore source
     * and the scene recognizer are also wired to it.
     */
    public NodeServer pipelineHost;

    /**
     * Handler of the input manager's active source, set by bindSource; captureStill forwards to
     * it.
     */
    public CameraControl cameraSource;

    public RenderPreviewManager frameHandler;
    /**
     * Null unless flag was 0 and AppState was enabled at construction, so every use checks for
     * null first.
     */
    public EffectController effectController;
    public ConfirmFragmentHelper helper;

    public InputSourceManager sourceAdapter;

    /**
     * Stays null until the constructor builds it after setupPipeline, which is why bindSource
     * checks it.
     */
    public CameraPipeline detectorHolder;
    /**
     * Receives the lifecycle calls and the shutter and per-frame capture listeners.
     */
    public final CameraHubPipeline frameSource;

    /**
     * Null when the AI config is absent or disabled; otherwise it is also stored in sessionMap.
     */
    public CameraAiEngineProxy aiEngine;

    public FeatureFactory2 featureFactory;
    /**
     * Shared map keyed by class; the hub provider, ArCore source, exposure component and scene
     * recognizer all receive it, and the AI proxy is put into it.
     */
    public Map<Class<?>, SourceAttribute> sessionMap;

    public CameraRenderConfig frameConfig;

    public CameraController(CameraSession controller,
                            int engineId,
                            @NonNull HubOptions config,
                            @NonNull CameraListeners listeners,
                            EngineQueue queue,
                            NodeServer core,
                            Map<Class<?>, SourceAttribute> sessions,
                            List<NodeBase> list,
                            CameraCallback callback,
                            CameraHubPipeline pipeline,
                            int flag) {
        this.frameSource = pipeline;

        // These assignments must come before setupPipeline, which reads pipelineHost,
        // featureFactory and sessionMap through the fields rather than its parameters.
        this.pipelineHost = core;
        this.featureFactory = new FeatureFactory2();

        this.sessionMap = sessions;
        FeatureFactory factory = new FeatureFactory();

        // Runs before detectorHolder exists, so the bindSource call inside it only sets
        // cameraSource; detectorHolder is handed that value explicitly further down.
        setupPipeline(core, sessions, factory, controller, engineId, queue, config, listeners, list, pipeline);

        // 组件，依赖
        OrientationFeature orientation = new OrientationFeature();
        core.addNode(orientation);
        CameraGestureDispatcher cameraGestureDispatcher = new CameraGestureDispatcher();
        core.addNode(cameraGestureDispatcher);

        // getPreviewOptions() must be non-null. The render config may be null, in which case
        // captureStill falls back to the camera's current params.
        this.frameConfig = config.getPreviewOptions().getRenderConfig();

        //========摄像头相关======================//

        boolean isDetectEnable = false;
        // Focus support doubles as the detect flag given to CameraPipeline, and it stays false
        // when there are no preview options.
        CameraOptions setup = config.getPreviewOptions();
        if (setup != null) {
            isDetectEnable = setup.isFocusEnabled();
        }

        // Any display config, whatever its content, turns on video data in the render pipeline
        // setup.
        boolean isVideoDataEnable = config.getDisplayConfig() != null;
        detectorHolder = new CameraPipeline(listeners, featureFactory, isVideoDataEnable, isDetectEnable);
        // Copies the cameraSource that setupPipeline's bindSource set; later rebinding updates it
        // through bindSource.
        detectorHolder.setActiveSource(cameraSource);
        core.addNode(detectorHolder.getDetectorConfig());
        core.addNode(detectorHolder.getAudioProcessor());

        //=================== 构建其它组件 ===================//
        // 效果统计
        if (flag == 0 && AppState.getInstance().getEnabled()) {
            effectController = new EffectController(flag);
            core.addNode(effectController.getEffectCamera());
        }

        // 曝光
        if (setup != null && setup.isMeteringEnabled()) {
            // The factory returns null when the exposure class cannot be constructed, and then
            // metering is skipped; otherwise the component gets the session map before it joins
            // the host.
            ComponentHost component = featureFactory.createExposureController();
            if (component != null) {
                component.registerComponents(sessionMap);
                core.addNode(component);
            }
        }

        // 自定义
        if (config.getCustomStage() != null) {
            // The custom stage runs synchronously during construction, after the nodes above are
            // registered and before the confirm helper is created.
            Runnable stage = config.getCustomStage();
            if (stage != null) {
                stage.run();
            }
        }

        // Created last and given this, so by then every other field the constructor sets is
        // assigned; it is also the last node added here.
        this.helper = new ConfirmFragmentHelper(this, callback, listeners);
        core.addNode(this.helper);

    }

    /**
     * Registers the input source manager first, then the screen renderer, then, if AI is enabled,
     * each extra node from list and finally the AI engine component.
     */
    public final void setupPipeline(NodeServer core,
                                    Map<Class<?>, SourceAttribute> sessions,
                                    FeatureFactory factory,
                                    CameraSession impl,
                                    int engineId,
                                    EngineQueue queue,
                                    @NonNull HubOptions config,
                                    CameraListeners listeners,
                                    List<NodeBase> list,
                                    CameraHubPipeline pipeline) {
        //====================== 输入源 ===================//
        InputSourceManager.InputSourceManagerBuilder adapter = new InputSourceManager.InputSourceManagerBuilder();
        adapter.setPipelineOptions(queue);
        adapter.setSourceProvider(pipeline);

        // The start mode picks the source type name through EngineNames.
        String type = EngineNames.nameOf(config.getStartMode());
        adapter.setType(type);
        // 相机源
        CameraHubProvider hubProvider = null;
        // Without preview options no camera hub provider is built, and the null value is passed to
        // addSource as is.
        CameraOptions setup = config.getPreviewOptions();
        if (setup != null) {
            hubProvider = new CameraHubProvider(this.pipelineHost, config);
            hubProvider.setPipeline(this.pipelineHost);
            hubProvider.setAttributes(sessionMap);
            hubProvider.setSource(impl);
            hubProvider.implHelper = listeners;
        }
        adapter.addSource(hubProvider);


        // arcore
        SourceConfig sourceConfig = null;
        // The ArCore source is added after the camera source and gets the same host, session map
        // and session.
        if (config.getArCoreConfig() != null) {
            sourceConfig = featureFactory.createArCoreSource(config);
            sourceConfig.setPipeline(this.pipelineHost);
            sourceConfig.setAttributes(this.sessionMap);
            sourceConfig.setSource(impl);
        }
        adapter.addSource(sourceConfig);
        //=================================================//
        this.sourceAdapter = adapter.build();
        // The active source must be a RenderStageBase whose handler is a CameraControl, or the
        // casts in bindSource throw ClassCastException.
        bindSource(this.sourceAdapter.getActiveSource());
        this.pipelineHost.addNode(this.sourceAdapter);

        //=================== 渲染 ===================//
        RenderPreviewManager.Builder builder = new RenderPreviewManager.Builder(impl, engineId, pipeline);
        // FPS display follows the app-wide config, full screen follows the hub options, and
        // z-order on top is always requested.
        builder.setFpsEnabled(AppState.getInstance().getConfig().isFpsEnabled());
        builder.setFullScreen(config.isFullScreen());
        builder.setZOrderOnTop(true);
        this.frameHandler = builder.build();
        this.pipelineHost.addNode(this.frameHandler);


        //=================================================//
        AIEngineInitConfig aiConfig = config.getAiConfig();
        // Everything below, including the scene recognizer, is built only when an AI config exists
        // and is enabled.
        if (aiConfig != null && aiConfig.isEnabled()) {
            MTAiEngineManager.MTAiEngineConfig engineConfig = new MTAiEngineManager.MTAiEngineConfig(2);
            engineConfig.setExcludeHeavy(true);
            engineConfig.setName("MTCameraHub-Gl");

            MTCameraDetectorInitManager initManager = MTCameraDetectorInitManager.Companion.getInstance();
            AIEngineInitConfig detectConfig = initManager.getConfig();
            // The shared flag keeps its default when the detector init manager has no config.
            if (detectConfig != null) {
                engineConfig.setShared(detectConfig.isEnabled());
            }

            AiResult result = initManager.getInitConfig();
            String modeName;
            // Model directory: the AI config's own name wins, then a non-empty id from the init
            // result, else null; for example, an empty name and an id of "x1" give "x1".
            if (!TextUtils.isEmpty(aiConfig.getConfigName())) {
                modeName = aiConfig.getConfigName();
            } else if (result != null && !TextUtils.isEmpty(result.getId())) {
                modeName = result.getId();
            } else {
                modeName = null;
            }

            // Two separate ComponentConfig objects receive the same directory, labels and models;
            // the first goes to the camera engine manager and the scene recognizer, the second
            // into the render engine config.
            Pair<ComponentConfig, ComponentConfig> pair = new Pair<>(new ComponentConfig(), new ComponentConfig());
            ComponentConfig config1 = pair.first;
            ComponentConfig config2 = pair.second;

            config1.setModelDir(modeName);
            config2.setModelDir(modeName);

            // Labels come from the AI config unless it has none and an init result exists, in
            // which case the result's labels are used; an empty AI config with no result adds no
            // labels.
            Set<Map.Entry<String, String>> set = aiConfig.getParams().entrySet().isEmpty() && result != null ? result.getLabels().entrySet() : aiConfig.getParams().entrySet();
            for (Map.Entry<String, String> e : set) {
                config1.putLabel(e.getKey(), e.getValue());
                config2.putLabel(e.getKey(), e.getValue());
            }


            // Models use the same fallback but also need the result's detail map to be non-null;
            // null type sets and null entries are skipped.
            Set<Map.Entry<String, Set<ModelType>>> entries = aiConfig.getTypeMappings().entrySet().isEmpty() && result != null && result.getDetailMap() != null ? result.getDetailMap().entrySet() : aiConfig.getTypeMappings().entrySet();
            for (Map.Entry<String, Set<ModelType>> e : entries) {
                Set<ModelType> types = e.getValue();
                if (types != null) {
                    for (ModelType t : types) {
                        if (t != null) {
                            config1.addModel(e.getKey(), t.getType(), t.getPath());
                            config2.addModel(e.getKey(), t.getType(), t.getPath());
                        }
                    }
                }
            }

            pair = new Pair<>(config1, config2);
            engineConfig.setComponentConfig(pair.second);
            MTAiEngineManager engineManager = MTAiEngineCoreCameraInstance.Companion.getInstance().getEngineManager();
            engineManager.setConfiguration(pair.first);

            AiEngineComponent.Builder builder1 = new AiEngineComponent.Builder();
            builder1.setPrimaryEngine(engineManager);
            builder1.setRenderEngine(engineConfig.build());
            // Always true here because of the enclosing check.
            builder1.setAiEnabled(aiConfig.isEnabled());
            AiEngineComponent component = builder1.build();

            // 节点
            int size = list.size();
            // list must be non-null on this path; each extra node becomes both a child of the AI
            // component and a host node, and all of them reach the host before the component
            // itself.
            for (int i = 0; i < size; i++) {
                NodeBase base = list.get(i);
                component.addChild(base);
                this.pipelineHost.addNode(base);
            }


            // Stored under its class key, replacing any earlier entry, so components that hold the
            // session map can reach it.
            aiEngine = new CameraAiEngineProxy(component);
            this.sessionMap.put(CameraAiEngineProxy.class, aiEngine);
            this.pipelineHost.addNode(component);

            //================= 检测器 ===============//
            if (config.getSceneConfig() != null) {
                RenderContext sceneConfig = config.getSceneConfig();
                if (sceneConfig != null) {
                    CaptureRenderer recognizer = factory.createSceneRecognizer(sceneConfig);
                    if (recognizer != null) {
                        recognizer.setPipeline(core);
                        recognizer.setAttributes(sessions);
                        recognizer.setSourceIndex(0);
                        recognizer.setFboCache(pair.first);
                        recognizer.getAttribute();
                    }
                }
            }
        }
    }

    /**
     * Called once from setupPipeline and again from both resource callbacks; during construction
     * the detectorHolder update is skipped because that object does not exist yet.
     */
    public final void bindSource(InputSource inputSource) {
        this.cameraSource = (CameraControl) ((RenderStageBase) inputSource).getHandler();
        if (this.detectorHolder != null) {
            this.detectorHolder.activeSource = this.cameraSource;
        }
    }

    /**
     * Only the field changes; this method does not move nodes already added to the previous host.
     */
    @Override
    public void setServer(NodeServer host) {
        this.pipelineHost = host;
    }

    /**
     * need=true applies the params through isAvailable, otherwise through accepts. With no
     * tracker, the object from getSourceInfo has its aspectRatio overwritten before it is applied.
     */
    public boolean captureStill(AspectRatioOption aspectRatioOption, boolean need) {
        PreviewParams tracker;
        // frameConfig is the preview options' render config taken at construction; in
        // CameraSource, isAvailable sets the preview params and accepts updates them.
        if (this.frameConfig != null) {
            tracker = this.frameConfig.configAspectRatio(aspectRatioOption);
        } else {
            tracker = this.cameraSource.getSourceInfo();
            tracker.aspectRatio = aspectRatioOption;
        }
        if (need) {
            return this.cameraSource.isAvailable(tracker);
        } else {
            return this.cameraSource.accepts(tracker);
        }
    }

    /**
     * Sends the renderer's camera params, or null when there is no renderer, to MediaDumpControl
     * under index 0, then asks the AI engine, if present, to dump its info through the same
     * control.
     */
    public void attachFrameListener() {
        if (detectorHolder != null) {
            MediaInfo info = null;
            VideoRecorder configProvider = detectorHolder.core.renderer;
            if (configProvider != null) {
                info = configProvider.getCameraParams();
            }
            MediaDumpControl.getInstance().dump(AppState.getInstance().getContext(), 0, info);
        }

        if (aiEngine != null) {
            aiEngine.dumpInfo(new DumpCallback() {
                @Override
                public void dump(DumpInfo info) {
                    MediaDumpControl.getInstance().dump(AppState.getInstance().getContext(), 0, info);
                }
            });
        }
    }

    /**
     * Shutter-frame listener; the ResultCallback overload below sets the per-frame listener, which
     * getFrameSource returns.
     */
    public void setFrameListener(CaptureCallback callback) {
        this.frameSource.setOnShutterFrameCapturedListener(callback);
    }

    public void setFrameListener(ResultCallback callback) {
        this.frameSource.setOnFrameCapturedListener(callback);
    }

    public ResultCallback getFrameSource() {
        return this.frameSource.getCaptureListener();
    }

    /**
     * Stops screen rendering and pauses statistics; restartPreview undoes both.
     */
    public void restartCapture() {
        frameHandler.stopRenderToScreen();

        if (this.effectController != null) {
            this.effectController.effectCamera.pauseReporting();
        }
    }

    public void restartPreview() {
        frameHandler.resumeRenderToScreen();

        if (this.effectController != null) {
            this.effectController.effectCamera.resumeReporting();
        }

    }

    /**
     * Stops the frame source only; screen rendering and statistics are left as they are.
     */
    @Override
    public void onRelease() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "stopPreview");
        }
        this.frameSource.stop();
    }

    /**
     * Pauses the frame source, which onStop later resumes.
     */
    @Override
    public void onPrepare() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "pauseInput");
        }
        this.frameSource.pause();
    }

    /**
     * Screen rendering resumes before the frame source starts.
     */
    @Override
    public void onStart() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "resumeInput");
        }
        this.frameHandler.resumeRenderToScreen();
        this.frameSource.start();
    }

    @Override
    public void onStop() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "startPreview");
        }
        // The frame source resumes before screen rendering resumes and statistics are told.
        this.frameSource.resume();
        this.frameHandler.resumeRenderToScreen();
        if (this.effectController != null) {
            this.effectController.effectCamera.resumeReporting();
        }

    }

    /**
     * Rebinds cameraSource, and detectorHolder's copy, to the new primary source.
     */
    @Override
    public void onResourceMapLoaded(InputSource primary, Map<String, InputSource> resources) {
        // 主线
        bindSource(primary);
    }

    @Override
    public void onResourceLoaded(InputSource primary) {
        // 主线
        bindSource(primary);
    }
}
