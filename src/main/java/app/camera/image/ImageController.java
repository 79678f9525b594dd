/*
 * Hub controller for still-image input. The constructor builds the shared ImageHubPipeline, an
 * optional lifecycle node provider and the render engine, then registers the hub. setFrameListener
 * completes an image input with capture, detect and orientation data from the controller map. It
 * also prepares the color-correction data on the pipeline's interrupter and starts the image
 * render. refresh re-renders the stored input when the hub is active. Screen orientation 1 in
 * config2 switches several choices: material mode, render mode, flip and queue optimisation.
 */
package app.camera.image;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import app.camera.core.AbstractCameraHub;
import app.camera.core.ImageHub;
import app.camera.dispatch.CameraSession;
import app.camera.dispatch.DeviceWrapper;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.image.source.ImageSource;
import app.input.source.SourceAttribute;
import app.input.source.SourceLifecycle;
import camera.feature.LifecycleNodesProvider;
import app.render.input.CameraHubPipeline;
import app.render.input.RenderFpsManager;
import camera.params.PictureOptions;
import camera.params.PreviewParams;
import graph.nodes.NodeServer;
import g.p.g.p.t.buffer.state.ByteImage;
import media.config.ConfigUtils;
import media.egl.queue.EngineQueue;
import media.egl.queue.EngineQueueDelegate;
import media.input.image.BaseImageInputData;
import media.input.image.ImageInput;
import media.input.options.ImageFrameOptions;
import media.preview.PreviewLayoutParams;
import media.input.image.detect.DetectInfo;
import app.camera.config.HubOptions;
import g.p.g.p.t.share.ShareController;
import g.p.g.p.t.share.ShareControllerWrapper;
import preview.ratio.AspectRatio;
import render.util.Clock;
import render.util.FeatureFlags;

import java.util.Map;

public class ImageController extends AbstractCameraHub<ImageHub.ImageHubBuilder> implements ImageHub {
    /**
     * Created in the constructor. It holds the current input, the output ImageSource, the state
     * controller, the mode and the ColorThiefInterrupter used by setFrameListener.
     */
    public ImageHubPipeline sharedState;
    // Orientation of the next input (FaceNodeController sets it before handing the input).
    public ImageFrameOptions frameOptions;
    /**
     * Permission and create callbacks are forwarded only while this is non-null.
     */
    public LifecycleNodesProvider resourceHolder;

    /**
     * Returns 1 for screen orientation 1 and 0 otherwise. A null config2 also gives 0; for
     * example, orientation 2 yields 0.
     */
    @Override
    public int getLoadMaterialMode(ImageHubBuilder builder) {
        int mode = 0;
        HubOptions cfg = builder.config2;
        int screenOrientation = (cfg == null ? 0 : cfg.getScreenOrientation());
        if (screenOrientation == 1) {
            mode = 1;
        }

        return mode;
    }

    /**
     * The inverse of the input mode: orientation 1 gives 0, anything else gives 1. Unlike
     * getLoadMaterialMode, config2 must be non-null here.
     */
    @Override
    public int getRenderMode(ImageHubBuilder builder) {
        HubOptions cfg = builder.config2;
        int screenOrientation = cfg.getScreenOrientation();
        return screenOrientation == 1 ? 0 : 1;
    }

    /**
     * A null source gives null. An EngineQueueDelegate is unwrapped to its inner queue; any other
     * queue is used as is. Only when builder.enabled is the result wrapped again: a
     * ShareController goes in a ShareControllerWrapper, anything else in a new
     * EngineQueueDelegate. So with enabled false, a delegate comes back unwrapped.
     */
    @Override
    public EngineQueue customizeEngine(ImageHubBuilder builder,@Nullable EngineQueue source) {
        EngineQueue targetEngine;
        if(source == null){
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getTag(),"share engine is null");
            }
            targetEngine = null;
        } else {
            if(source instanceof EngineQueueDelegate){
                targetEngine = ((EngineQueueDelegate) source).getDelegate();
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(),"create engine proxy for target");
                }
            } else {
                targetEngine= source;
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getTag(),"create engine proxy");
                }
            }

            if(builder.enabled){
                if(targetEngine instanceof ShareController){
                    targetEngine = new ShareControllerWrapper((ShareController) targetEngine);
                } else {
                    targetEngine = new EngineQueueDelegate(targetEngine);
                }
            }
        }
        return targetEngine;
    }

    @Override
    public void setFrameOptions(ImageFrameOptions options) {
        this.frameOptions = options;
    }

    /**
     * 配置inputSource
     *
     * @param sourceData source data that used by source
     */
    @Override
    public void setFrameListener(ImageInput sourceData) {
        // The active flag is only logged; the render below starts either way.
        boolean isActive = isActive();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "call set input data, active is:" + isActive);
        }

        ImageHubPipeline pipeline = sharedState;
        Map<String, Object> extParams = hubCommonResource.getControllerMap();
        // fill in capture and detect info the input does not carry itself
        if (sourceData != null) {
            if (sourceData.getTransform() == null && extParams.containsKey("capture_info")) {
                sourceData.setTransform((PictureOptions) extParams.get("capture_info"));
            }
            // Unlike transform and detect info, the orientation from frameOptions overwrites what
            // the input carries, but only for BaseImageInputData inputs.
            if (frameOptions != null && sourceData instanceof BaseImageInputData) {
                ((BaseImageInputData) sourceData).exifOrientation = frameOptions.exifOrientation;
            }
            if (sourceData.getDetectInfo() == null && extParams.containsKey("detect_info")) {
                sourceData.setDetectInfo((DetectInfo) extParams.get("detect_info"));
            }
        }

        // Keys missing from the controller map leave the matching field null.
        ColorThiefData lastFrameData = new ColorThiefData();
        if (extParams.containsKey("last_frame_rgba")) {
            lastFrameData.lastFrameRgba = (ByteImage) extParams.get("last_frame_rgba");
        }
        if (extParams.containsKey("last_frame_face_detect")) {
            lastFrameData.faceResult = (MTFaceResult) extParams.get("last_frame_face_detect");
        }
        if (sourceData != null) {
            // The last-frame holder takes the picture's orientation, including any frameOptions
            // override. This value is also copied to the picture holder below.
            lastFrameData.exifOrientation = sourceData.getExifOrientation();
        }

        // The pipeline's interrupter must be non-null here; it is dereferenced unconditionally
        // below.
        ColorThiefInterrupter interrupter = pipeline.faceCallbackHolder;
        // Without a last-frame image, the interrupter's earlier last-frame data, if any, is left
        // in place.
        if (lastFrameData.lastFrameRgba != null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageRenderInterrupterColorThief",
                        "[ColorCorrect]setLastFrameColorThiefData,rgba:" + lastFrameData.lastFrameRgba
                                + ",face:" + lastFrameData.faceResult);
            }
            interrupter.lastFrameColorThiefData = lastFrameData;
        }

        int exifOrientation = lastFrameData.exifOrientation;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageRenderInterrupterColorThief",
                    "[ColorCorrect]setPicColorThiefData,exif:" + exifOrientation);
        }
        // Only orientation is set now; the picture's face result arrives later through the
        // interrupter's setFaceResult.
        if (interrupter.picColorThiefData == null) {
            interrupter.picColorThiefData = new ColorThiefData();
        }
        interrupter.picColorThiefData.exifOrientation = exifOrientation;

        // The input is stored before rendering so refresh can reuse it. The second argument tells
        // the renderer whether a reference image for color correction exists.
        pipeline.inputData = sourceData;
        pipeline.pipelineOutput.startImageRender(sourceData, lastFrameData.lastFrameRgba != null);
    }

    @Override
    public int getHubType() {
        return 1;
    }

    @Override
    public SourceLifecycle getSourceLifecycle() {
        return sharedState;
    }

    /**
     * 设置surface的参数
     *
     * @param params 控制surface的参数
     */
    @Override
    public void setSurfaceListener(PreviewLayoutParams params) {
        ImageSource inputSource = sharedState.pipelineOutput;
        if (inputSource != null && inputSource.cameraManager != null) {
            PreviewParams previewParams = ConfigUtils.copyConfig(params, AspectRatio.autoRatio);
            boolean result = sharedState.pipelineOutput.cameraManager.applyPreviewParams(previewParams);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTImageControllerImpl", "setPreviewParams result:" + result);
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTImageControllerImpl", "setPreviewParams failed, source is empty");
            }
        }
    }

    @Override
    public NodeServer getNodeServer() {
        return componentRegistry;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (resourceHolder != null) {
            resourceHolder.dispatchPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Looks the component up by class in controllerMap. A stored value that is not a
     * SourceAttribute raises ClassCastException.
     */
    @Override
    public SourceAttribute findComponent(Class name) {
        return (SourceAttribute) controllerMap.get(name);
    }

    @Override
    public boolean isArCoreSupported(ImageHubBuilder builder) {
        return false;
    }

    @Override
    public Integer getFrameResolutionRatio(ImageHubBuilder builder) {
        return null;
    }

    @Override
    public void onCreateHub(@Nullable Bundle bundle) {
        if (resourceHolder != null) {
            resourceHolder.dispatchCreate(bundle);
        }
    }

    /**
     * When inactive, it reports HUB_STATUS_NOT_AVAILABLE and stops. In mode 1 the call is ignored.
     * With no stored input it reports INPUT_DATA_NOT_AVAILABLE. Otherwise it counts the refresh
     * and resets the output source to request a new frame from the same input.
     */
    @Override
    public void refresh() {
        boolean isActive = isActive();
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(getTag(), "call refresh, active is:" + isActive);
        }

        if (!isActive) {
            sharedState.stateController.onFrameDataMessage(sharedState.inputData,
                    "HUB_STATUS_NOT_AVAILABLE", "");
            return;
        }

        if (sharedState.mode == 1) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MTImageControllerImpl", "refresh ignore, the current mode does not support this operation");
            }
        } else if (sharedState.inputData == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTImageControllerImpl", "refresh ignore, input data is not available");
            }
            sharedState.stateController.onFrameDataMessage(
                    sharedState.inputData,
                    "INPUT_DATA_NOT_AVAILABLE",
                    ""
            );
        } else {
            sharedState.stateController.incrementRefresh();

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("MTImageControllerImpl", "refresh do requestNewFrame");
            }

            sharedState.pipelineOutput.reset();
        }
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
            if (renderEngine != null) {
                renderEngine.setPreviewMirror(mirror);
            }
    }

    /**
     * The pipeline runs in render mode 1 with face detection and a sub pipeline. Fence use follows
     * the global feature flag, and the first frame is not kept.
     */
    @Override
    public CameraHubPipeline createHelper(ImageHubBuilder builder){
        RenderFpsManager monitor = new RenderFpsManager.Builder()
                .setCollectTimeEnabled(true)
                .setInputEnabled(false)
                .build();

        // Input flip is enabled only for screen orientation 1, matching getLoadMaterialMode. config2
        // must be non-null here.
        CameraHubPipeline engine = new CameraHubPipeline.PipelineBuilder()
                .setFpsMonitor(monitor)
                .setFaceDetect(true)
                .setTag(getTag())
                .setRenderMode(1)
                .setFenceEnabled(FeatureFlags.isFeatureEnabled())
                .setUseSubPipeline(true)
                .setCameraAdapter(cameraEngine)
                .setEnableFlip(builder.config2.getScreenOrientation() == 1)
                .setKeepFirstFrame(false)
                .build();
        return engine;
    }

    /**
     * Order matters. The lifecycle provider joins the registry before the pipeline is built. The
     * render engine is created before it is handed to the pipeline as face-result callback. The
     * registry is marked built only after the listeners are registered, and the hub is registered
     * last. The session is created even for a null tag and passed to the pipeline.
     */
    public ImageController(ImageHubBuilder builder, Bundle lastState) {
        super(builder, builder.renderer, lastState);

        Object tag = builder.tag;
        CameraSession session= new DeviceWrapper(tag);
        // resourceHolder is created only for a non-null tag.
        if (tag !=null) {
            resourceHolder = new LifecycleNodesProvider.Builder(session).setTag(getTag()).setReleaseOnPause(false).build();
            componentRegistry.addNode(resourceHolder);
        }


        sharedState = new ImageHubPipeline(componentRegistry, builder.config2,
                builder.callback, cameraEngine, session, builder.mode, controllerMap, engineHolder);
        createRenderEngine(builder);
        sharedState.setFaceResultCallback(renderEngine);
        registerListeners();
        componentRegistry.setBuilt(true);
        registerHub();
    }

    /**
     * Deactivates the shared flow controller with the given priority and logs how long that took.
     */
    @Override
    public void onInactive(int priority) {
        long start = Clock.now();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getTag(), "[SharedResourceInMultiHub]doInactive");
        }

        engineHolder.getFlowController().deactivate(false,priority,false);

        long end = Clock.now();
        if (DebugLog2.isEnabled()) {
            DebugLog2.logDebug(getTag(), "inactive cost time:" + Clock.toMillis(end - start));
        }
    }

    /**
     * True unless the screen orientation is 1. As with getRenderMode, config2 must be non-null.
     */
    @Override
    public boolean isQueueOptEnabled(ImageHubBuilder builder){
        return builder.config2.getScreenOrientation() != 1;
    }

    @Override
    public boolean isGyroscopeSupported() {
        return false;
    }

}
