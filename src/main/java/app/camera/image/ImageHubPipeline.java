/*
 * Builds the node graph for a still-image input path on a NodeServer, entirely inside the
 * constructor, by adding nodes in a fixed order. The nodes are a ColorThiefInterrupter, a state
 * listener chosen by start mode, an InputSourceManager with one image source, optionally a preview
 * node with a gesture node, an ImageOutputController and, when detection is enabled, an AI engine
 * component plus an optional scene recognizer. setFaceResultCallback writes into the
 * ColorThiefInterrupter created here. onEvent hands event codes to the state listener, and each
 * SourceLifecycle hook forwards to one call on the shared CameraHubPipeline.
 */
package app.camera.image;

import com.renvozo.library.media.camera.detector.core.MTAiEngineManager;
import com.renvozo.library.media.camera.detector.core.camera.init.MTCameraDetectorInitManager;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import app.camera.dispatch.CameraSession;
import app.ai.engine.component.CameraAiEngineProxy;
import ai.result.AIEngineInitConfig;
import app.ai.engine.component.AiEngineComponent;
import ai.result.ModelType;
import app.sdk.camera.kit.core.effect.engine.hub.result.FaceResultReceiver;
import app.camera.core.FeatureFactory;
import app.camera.pipeline.CaptureRenderer;
import graph.nodes.NodeServer;
import app.gl.pool.FboFactory;
import g.p.g.p.t.buffer.state.Framebuffer;
import camera.feature.CameraGestureDispatcher;
import app.preview.output.RenderPreviewManager;
import render.config.ComponentConfig;
import app.camera.config.HubOptions;
import media.render.context.RenderContext;
import app.image.source.ImageSource;
import app.image.source.ImageSourceConfig;
import media.input.image.ImageInput;
import media.output.ImageOutputController;
import render.engine.frame.FrameEventListener;
import app.render.input.CameraHubPipeline;
import media.egl.queue.EngineQueue;
import app.input.source.InputSourceManager;
import app.input.source.SourceAttribute;
import app.input.source.SourceLifecycle;

import java.util.Map;
import java.util.Set;

/**
 * 静态图片输入链路
 */
public class ImageHubPipeline extends SourceLifecycle implements FrameEventListener {

    public final CameraHubPipeline engine;
    /**
     * Built in the constructor with "image" as its type and a single ImageSourceConfig, then
     * registered on the server.
     */
    public InputSourceManager pipeline;
    public final ImageStateListener stateController;
    public ColorThiefInterrupter faceCallbackHolder;
    public final int mode;
    public volatile ImageInput inputData;
    /**
     * True when previewId is nonzero, and decides whether the preview and gesture nodes exist.
     */
    public boolean enabled;
    /**
     * The cast assumes the manager's active source is an ImageSource; any other source type would
     * throw ClassCastException here in the constructor.
     */
    public ImageSource pipelineOutput;
    public ImageOutputController textureHandler;

    /**
     * Replaces the receiver on the node instance that the constructor already added to the server,
     * so no re-registration is needed.
     */
    public void setFaceResultCallback(FaceResultReceiver<MTFaceResult> callback) {
        faceCallbackHolder.colorCorrector = callback;
    }

    /**
     * aiEngineMap is mutated: when detection is enabled it gains a CameraAiEngineProxy entry, and
     * the same map is handed to the scene recognizer.
     */
    public ImageHubPipeline(NodeServer server,
                            HubOptions config,
                            AIEngineInitConfig detectorConfig,
                            EngineQueue queue,
                            CameraSession session,
                            int previewId,
                            Map<Class<?>, SourceAttribute> aiEngineMap,
                            CameraHubPipeline engine) {
        this.mode = config.getStartMode();
        // 模式 0 使用带状态管理的控制器
        this.stateController = mode == 0 ? new ImageStateController() : new NoOpImageStateListener();
        this.enabled = previewId != 0;
        this.engine = engine;

        // The color correction draws into a new framebuffer of the picture size.
        this.faceCallbackHolder = new ColorThiefInterrupter(new ColorThiefInterrupter.ColorThiefCallback() {
            @Override
            public Framebuffer getFrameBuffer(int width, int height) {
                return FboFactory.createFboWithTexture(width, height);
            }
        });

        // Nodes reach the server in this order: ColorThiefInterrupter, state listener, input
        // manager, optional preview and gesture, output controller, then the AI component.
        server.addNode(faceCallbackHolder);

        FeatureFactory factory = new FeatureFactory();

        server.addNode(stateController);

        // The source config gets the server, null as its second argument and the same start mode
        // that picked the state listener.
        ImageSourceConfig imageDataSource = new ImageSourceConfig(server, null);
        imageDataSource.setMode(this.mode);
        InputSourceManager.InputSourceManagerBuilder managerBuilder = new InputSourceManager.InputSourceManagerBuilder();
        managerBuilder.setPipelineOptions(queue);
        managerBuilder.setSourceProvider(engine);
        managerBuilder.setType("image");
        managerBuilder.addSource(imageDataSource);
        this.pipeline = managerBuilder.build();
        server.addNode(pipeline);
        this.pipelineOutput = (ImageSource) pipeline.getActiveSource();
        if (enabled) {
            RenderPreviewManager.Builder previewBuilder = new RenderPreviewManager.Builder(session, previewId, engine);
            previewBuilder.setFpsEnabled(false);
            previewBuilder.setZOrderOnTop(true);
            // Caching is off only for start mode 1; for example mode 0 or mode 2 keeps it on.
            previewBuilder.setCacheEnabled(config.getStartMode() != 1);
            previewBuilder.setInputFpsEnabled(true);
            previewBuilder.setFirstFrameEnabled(false);
            server.addNode(previewBuilder.build());

            CameraGestureDispatcher gestureFeature = new CameraGestureDispatcher();
            server.addNode(gestureFeature);
        }

        // True only in mode 0, the same case in which the stateful ImageStateController is used.
        this.textureHandler = new ImageOutputController(mode == 0);
        this.textureHandler.setMode(config.getOutputMode());
        server.addNode(textureHandler);

        // With a null or disabled detector config, this whole block is skipped, aiEngineMap is
        // left as passed in and no scene recognizer is built.
        if (detectorConfig != null && detectorConfig.isEnabled()) {

            ComponentConfig configComponent = new ComponentConfig();
            ComponentConfig configEngine = new ComponentConfig();

            String name = detectorConfig.getConfigName();

            configComponent.setModelDir(name);
            configEngine.setModelDir(name);

            MTAiEngineManager.MTAiEngineConfig builderEngine = new MTAiEngineManager.MTAiEngineConfig(0);
            builderEngine.setName("MTImageHub-Gl");

            // The shared flag is copied from the global detector init config; without one, the
            // builder keeps its own default.
            AIEngineInitConfig sharedConfig = MTCameraDetectorInitManager.Companion.getInstance().getConfig();
            if (sharedConfig != null) {
                builderEngine.setShared(sharedConfig.isEnabled());
            }

            // Every param is written as a label into both configs, so both carry the same keys and
            // values.
            for (Map.Entry<String, String> item : detectorConfig.getParams().entrySet()) {
                configComponent.putLabel(item.getKey(), item.getValue());
                configEngine.putLabel(item.getKey(), item.getValue());
            }

            // Null model sets and null ModelType entries are skipped, so a mapping whose value is
            // null adds no models.
            for (Map.Entry<String, Set<ModelType>> item : detectorConfig.getTypeMappings().entrySet()) {
                Set<ModelType> set = item.getValue();
                if (set != null) {
                    for (ModelType model : set) {
                        if (model != null) {
                            configComponent.addModel(item.getKey(), model.getType(), model.getPath());
                            configEngine.addModel(item.getKey(), model.getType(), model.getPath());
                        }
                    }
                }
            }

            // The engine config must be set before builderEngine.build() builds the engine below.
            builderEngine.setComponentConfig(configEngine);

            AiEngineComponent.Builder builderPipeline = new AiEngineComponent.Builder();
            builderPipeline.setMode(0);
            builderPipeline.setRenderEngine(builderEngine.build());
            builderPipeline.setSplitEngines(true);
            builderPipeline.setTagPrefix("ImageHub-");
            AiEngineComponent component = builderPipeline.build();
            // Map.put replaces any proxy already stored under this key, so the last pipeline built
            // wins.
            aiEngineMap.put(CameraAiEngineProxy.class, new CameraAiEngineProxy(component));
            server.addNode(component);

            // Scene recognition is reached only when detection is enabled, since this check sits
            // inside the detector block.
            if (config.getSceneConfig() != null) {

                RenderContext configScene = config.getSceneConfig();
                if (configScene != null) {
                    // The factory may return null, in which case no recognizer is wired up.
                    final CaptureRenderer captureRenderer = factory.createSceneRecognizer(configScene);
                    if (captureRenderer != null) {
                        captureRenderer.setPipeline(server);
                        captureRenderer.setAttributes(aiEngineMap);
                        captureRenderer.setSourceIndex(1);
                        captureRenderer.getAttribute();
                    }
                }
            }
        }
    }

    /**
     * Data is passed as null, so ImageStateController falls back to its lastInputData when
     * notifying ErrorListeners; in non-zero modes the no-op listener drops the call.
     */
    @Override
    public void onEvent(String code, String arg) {
        ImageInput data = null;
        stateController.onFrameDataMessage(data, code, arg);
    }

    @Override
    public void onPrepare() {
        this.engine.pause();
    }

    @Override
    public void onStart() {
        this.engine.start();
    }

    @Override
    public void onStop() {
        this.engine.resume();
    }

    @Override
    public void onRelease() {
        this.engine.stop();
    }
}
