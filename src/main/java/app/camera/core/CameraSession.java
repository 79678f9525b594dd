/*
 * Builds and runs the camera-backed hub. The constructor adds a lifecycle node provider, a
 * CameraController and a PendingCameraSettings to the component registry. It then creates the
 * render engine, registers listeners, optionally sets up a mock video node, marks the registry
 * built and registers the hub. Capture calls go through the controller's helper, with
 * CameraReporter events around them. When last-frame sharing is on, a successful capture turns on
 * RGBA preview keeping and a capture start queues a ColorCorrectTask. shareLastFrameToImageHub
 * publishes the frame and turns keeping off, and doActive removes every resource this flow
 * publishes.
 */
package app.camera.core;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ai.engine.component.AiDetectionState;
import g.p.g.p.t.buffer.state.ByteImage;
import app.camera.config.CameraConfig;
import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import app.camera.config.CameraOptions;
import app.camera.config.selector.SelectorConfig;
import app.camera.listener2.CameraCallback;
import app.camera.listener2.StateListener;
import app.camera.params.CameraParams;
import app.camera.params.CameraParamsImpl;
import app.camera.preview.CameraListeners;
import app.sdk.camera.kit.core.effect.engine.frame.SourceUtils;
import app.camera.util2.CameraLog;
import app.camera.video.MockVideoFactory;
import app.dump.MediaDumpControl;
import app.input.source.SourceAttribute;
import app.input.source.SourceLifecycle;
import camera.feature.LifecycleNodesProvider;
import app.render.input.CameraHubPipeline;
import app.render.input.RenderFpsManager;
import render.engine.frame.RenderContract.RenderConfig;
import app.state.AppState;
import camera.params.AspectRatioOption;
import camera.params.PictureOptions;
import graph.nodes.NodeServer;
import render.util.FeatureFlags;

public class CameraSession extends AbstractCameraHub implements CameraHub, StateListener {



    /**
     * Gates whether onFrameReady publishes picture options as capture_info.
     */
    public boolean captureInfoEnabled = true;
    public LifecycleNodesProvider previewSession;

    /**
     * Set from preview options at construction and overwritten by onStateChanged.
     */
    public boolean shareLastFrame = false;

    public boolean flashEnabled = true;

    public final CameraController cameraSession;



    public CameraSession(CameraHubBuilder cameraHubBuilder, Bundle args) {
        super(cameraHubBuilder, cameraHubBuilder.renderer, args);
        // True only when preview options exist and ask for last-frame sharing; missing options
        // give false.
        shareLastFrame = (cameraHubBuilder.cameraConfig.getPreviewOptions() != null && cameraHubBuilder.cameraConfig.getPreviewOptions().isShareLastFrame());

        // The provider is tagged with the hub tag, releases on pause, is registered as a node and
        // then follows the device host's lifecycle.
        previewSession = new LifecycleNodesProvider.Builder(cameraHubBuilder.deviceWrapper).setTag(getTag())
                .setReleaseOnPause(true).build();
        componentRegistry.addNode(previewSession);
        previewSession.observe(cameraHubBuilder.deviceWrapper.host);

        // Same rule as sharing: fencing is enabled only when preview options exist and enable it.
        boolean fence = cameraHubBuilder.cameraConfig.getPreviewOptions() != null
                && cameraHubBuilder.cameraConfig.getPreviewOptions().isFenceEnabled();
        engineHolder.setFenceEnabled(fence);


        // The pending settings listen to the config registry and run their restore before the
        // controller is built from the same config.
        PendingCameraSettings pendingCameraStartParams = new PendingCameraSettings();
        cameraHubBuilder.cameraConfig.getRegistry().addListener(pendingCameraStartParams);
        // A non-empty cameraId wins over cameraName; when both are empty no dump is read.
        if (!TextUtils.isEmpty(cameraHubBuilder.cameraId)) {
            MediaDumpControl.getInstance().readDump(AppState.Companion.getInstance().getContext(), 0, cameraHubBuilder.cameraId);
        } else if (!TextUtils.isEmpty(cameraHubBuilder.cameraName)) {
            MediaDumpControl.getInstance().readJsonFile(cameraHubBuilder.cameraName);
        }

        // Restore runs with no JSON, then the restored values are written into the preview options
        // that the controller below is built from.
        pendingCameraStartParams.onRestoreJson(null);
        pendingCameraStartParams.applyRestoredSettings(cameraHubBuilder.cameraConfig.getPreviewOptions());
        // Without an implHelper, a fresh CameraListeners is used; createHelper does the same.
        this.cameraSession = new CameraController(cameraHubBuilder.deviceWrapper, cameraHubBuilder.hubIndex, cameraHubBuilder.cameraConfig, cameraHubBuilder.implHelper
                != null ? cameraHubBuilder.implHelper : new CameraListeners(),
                cameraEngine, componentRegistry, controllerMap, cameraHubBuilder.frameCallbacks,
                new CameraCallback() {
                    @Override
                    public void onCaptureStop() {
                        // When capture stops, the callback calls isReady and ignores its result.
                        isReady();
                    }

                    @Override
                    public void onCaptureError() {
                        // A capture error deactivates the hub with action code 1.
                        doInactive(1);
                    }

                    @Override
                    public void onFrameReady(PictureOptions resource) {
                        // The picture options are published only while captureInfoEnabled is set;
                        // doActive removes them again.
                        if (captureInfoEnabled) {
                            putResource("capture_info", resource);
                        }
                    }

                    @Override
                    public void onCaptureStart() {
                        // With sharing on, a ColorCorrectTask is queued on the render engine at
                        // every capture start.
                        if (shareLastFrame) {
                            CameraSession.this.cameraEngine.getRenderEngine().postTask(new ColorCorrectTask(CameraSession.this, "shareLastFrame"));
                        }
                    }
                }, engineHolder, cameraHubBuilder.extraFlags);

        // bind must follow the controller's creation, because applyParams dereferences both
        // session and renderer.
        pendingCameraStartParams.bind(cameraSession, engineHolder);
        this.componentRegistry.addNode(cameraSession);
        this.componentRegistry.addNode(pendingCameraStartParams);
        // The render engine is created only after the controller and pending settings are
        // registered as nodes.
        createRenderEngine(cameraHubBuilder);
        registerListeners();
        {
            SelectorConfig selectorConfig = cameraHubBuilder.selectorConfig;
            if (selectorConfig != null) {
                NodeServer hub = componentRegistry;
                CameraConfig<SelectorConfig> node = null;
                // Any Throwable while constructing the factory leaves node null and only logs a
                // warning, so the hub is still built without the mock.
                try {
                    node = new MockVideoFactory(hub, selectorConfig);
                } catch (Throwable ex) {
                    CameraLog.logWarn("CreateInstance", "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/video/mock/MTSourceVideoMockFactory");
                }
                if (node != null) {
                    // The node gets the controller map and the camera engine before createSettings
                    // runs.
                    node.setReporterMap(controllerMap);
                    node.setAnalyzer(this.cameraEngine);
                    node.createSettings();
                }
            }
        }
        // The registry is marked built only after every node above is added; registerHub comes
        // after that.
        componentRegistry.setBuilt(true);

        registerHub();

    }


    /**
     * Shares the last preview frame RGBA, and the face result when present, as hub resources,
     * then turns the preview RGBA sharing off again.
     */
    public static void shareLastFrameToImageHub(CameraSession session, ByteImage lastFrameRGBA, AiDetectionState info) {
        // A null frame publishes nothing and leaves RGBA keeping and AI state unchanged.
        if (lastFrameRGBA != null) {
            try {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(session.getTag(), "[ColorCorrect]share last frame rgba to ImageHub,lastFrameRGBA:" + lastFrameRGBA);
                }

                // Clones are stored rather than the passed objects.
                session.putResource("last_frame_rgba", lastFrameRGBA.clone());

                // The face result is published only when info, its engine result and the face
                // result are all non-null.
                if(info != null && info.getEngineResult() != null && info.getEngineResult().faceResult != null){
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(session.getTag(), "[ColorCorrect]share last frame rgba to ImageHub face result is not null");
                    }
                    session.putResource("last_frame_face_detect", info.getEngineResult().faceResult.clone());
                }

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Runs even when cloning threw, because the catch sits inside the null check.
            session.engineHolder.changeKeepPreviewRGBA(false, false);
            session.engineHolder.resetAiState();
        }
    }


    @Override
    public boolean isQueueOptEnabled(BuilderBase builder) {
        CameraHubBuilder cameraHubBuilder = (CameraHubBuilder) builder;
        // Queue optimisation is on exactly when the builder's config has preview options.
        return cameraHubBuilder.cameraConfig.getPreviewOptions() != null;
    }

    @Override
    public boolean setCameraId(String state) {
        // The state string is passed to the camera source as a flash mode; the result is logged
        // and returned.
        boolean result = cameraSession.cameraSource.setFlashMode(state);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "setFlashMode:" + state + " result:" + result);
        }
        return result;
    }

    @Override
    public CameraParams getSurfaceConfig() {
        CameraController surfaceController = cameraSession;
        CameraHubPipeline pipeline = engineHolder;
        // The camera handle is cast to CameraParams; only a CameraParamsImpl gets the pipeline's
        // config applied.
        CameraParams params = (CameraParams) surfaceController.cameraSource.getCameraHandle();
        if (params instanceof CameraParamsImpl) {
            ((CameraParamsImpl) params).applyConfig(pipeline);
        }
        return params;
    }

    @Override
    public boolean setFlags(boolean disableSave, boolean isFlash) {
        // RGBA keeping turns on only after a confirmed capture and only when sharing is on, using
        // flashEnabled as the second flag.
        boolean result = cameraSession.helper.confirmCapture(disableSave, isFlash);
        // RGBA preview mode turns on only when the capture starts and sharing is on.
        // shareLastFrameToImageHub turns it off again.
        if (result && shareLastFrame) {
            engineHolder.changeKeepPreviewRGBA(true, this.flashEnabled);
        }
        // Without a reporter both reporting calls are skipped. With one, reportTakePicture(false)
        // is always sent, and a failed capture also reports state_error.
        CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
        if (reporter != null) {
            reporter.reportTakePicture(false);
        }
        if (!result && reporter != null) {
            reporter.reportPictureResult(false, false, "state_error", null);
        }
        return result;
    }

    @Override
    public boolean setPreviewPolicy(RenderConfig renderConfig, boolean force) {
        // The stop-preview capture reports with true. On success the render engine, if present,
        // gets force as its auto-stop flag; on failure state_error is reported.
        boolean result = cameraSession.helper.captureAndStopPreview(renderConfig, force);
        CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
        if (reporter != null) {
            reporter.reportTakePicture(true);
        }
        if (result) {
            if (renderEngine != null) {
                renderEngine.setAutoStopPreview(force);
            }
        } else if (reporter != null) {
            reporter.reportPictureResult(true, false, "state_error", null);
        }
        return result;
    }

    @Override
    public boolean switchCamera() {
        return cameraSession.cameraSource.switchCamera();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        previewSession.dispatchPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Builds the render pipeline of this hub.
     *
     * @return CameraHubPipeline
     */
    @Override
    public CameraHubPipeline createHelper(BuilderBase builder) {
        CameraHubBuilder mBuilder = (CameraHubBuilder) builder;
        CameraListeners callback = mBuilder.implHelper != null ?
                mBuilder.implHelper : new CameraListeners();
        // Input fps collection is on only when the app config enables both input and output.
        // Output fps updates go to the callbacks' listener.
        RenderFpsManager fpsCounter = new RenderFpsManager.Builder().
                setCollectTimeEnabled(true).
                setInputEnabled(AppState.Companion.getInstance().getConfig().isInputEnabled()
                        && AppState.Companion.getInstance().getConfig().isOutputEnabled()).
                setOutputListener(callback.getOutputFpsUpdateListener()).
                build();

        // Face detection is always on and the render mode is fixed at 0; stats and first-frame
        // keeping both follow the debug flag.
        CameraHubPipeline.PipelineBuilder pipelineBuilder = new CameraHubPipeline.PipelineBuilder()
                .setFpsMonitor(fpsCounter)
                .setFaceDetect(true)
                .setFrameCallback(callback.getCapturedListener())
                .setFenceEnabled(FeatureFlags.isFeatureEnabled())
                .setTag(getTag())
                .setRenderMode(0)
                .setSharedContext(mBuilder.cameraConfig.isSharedContext())
                .setCameraAdapter(cameraEngine)
                .setEnableStats(mBuilder.cameraConfig.isDebugEnabled())
                .setKeepFirstFrame(mBuilder.cameraConfig.isDebugEnabled());

        return pipelineBuilder.build();
    }

    @Override
    public Integer getFrameResolutionRatio(BuilderBase builder) {
        CameraHubBuilder mBuilder = (CameraHubBuilder) builder;
        // A null config, null preview options or null aspect ratio gives 0; otherwise SourceUtils
        // maps the ratio to a type.
        CameraOptions info = mBuilder.cameraConfig == null ? null : mBuilder.cameraConfig.getPreviewOptions();
        AspectRatioOption aspectRatioOption = info == null ? null : info.getAspectRatio();
        return aspectRatioOption != null ? SourceUtils.toRatioType(aspectRatioOption) : 0;
    }

    @Override
    public int getRenderMode(BuilderBase builder) {
        CameraHubBuilder mBuilder = (CameraHubBuilder) builder;
        // Always 1; the cast builder is not read.
        return 1;
    }

    @Override
    public int getHubType() {
        // Always 0.
        return 0;
    }

    @Override
    public int getLoadMaterialMode(BuilderBase builder) {
        CameraHubBuilder mBuilder = (CameraHubBuilder) builder;
        // Always 0, whatever the builder.
        return 0;
    }

    @Override
    public SourceLifecycle getSourceLifecycle() {
        return cameraSession;
    }

    @Override
    public NodeServer getNodeServer() {
        return componentRegistry;
    }

    @Override
    public boolean isArCoreSupported(BuilderBase builder) {
        CameraHubBuilder mBuilder = (CameraHubBuilder) builder;
        // Always false, whatever the builder.
        return false;
    }

    @Override
    public boolean isGyroscopeSupported() {
        // Always true.
        return true;
    }

    @Override
    public void onCreateHub(@Nullable Bundle args) {
        previewSession.dispatchCreate(args);
    }

    @Override
    public void dump() {
        super.dump();
        // Attaches the controller's frame listener after super.dump.
        cameraSession.attachFrameListener();
    }

    @Override
    public SourceAttribute findComponent(Class name) {
        // Looks the class up in controllerMap. An absent class gives null; a mapped object that is
        // not a SourceAttribute makes the cast throw.
        SourceAttribute component = (SourceAttribute) controllerMap.get(name);
        if (component != null) {
            return component;
        }
        return null;
    }

    @Override
    public boolean setForeground(boolean mode) {
        // Returns true only when super accepted the change; a switch to background (false) also
        // calls isReady.
        if (super.setForeground(mode)) {
            if (!mode) {
                isReady();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStateChanged(boolean resolution) {
        // getPreviewResolution returns this object, so its callers can toggle last-frame sharing
        // at runtime.
        this.shareLastFrame = resolution;
    }

    @Override
    public StateListener getPreviewResolution() {
        return this;
    }

    @Override
    public boolean setCameraParam(AspectRatioOption aspectRatioOption) {

        // Requests a still capture with the given ratio, passing true as the second argument.
        return cameraSession.captureStill(aspectRatioOption, true);
    }

    @Override
    public void setZoom(float mode) {
        // When the app config disables zoom, the call is ignored; otherwise the value becomes the
        // preview size scale.
        if(AppState.Companion.getInstance().getConfig().isDisableZoom()) return;

        engineHolder.setPreviewSizeScale(mode);
    }

    @Override
    public void doActive(int action) {
        // super runs first; then AI state is reset and the five published resources are removed,
        // so values from an earlier capture cannot leak into the next activation.
        super.doActive(action);
        engineHolder.resetAiState();
        removeResource("capture_info");
        removeResource("detect_info");
        removeResource("last_frame_rgba");
        removeResource("last_frame_face_detect");
        removeResource("common_resource");
    }

}
