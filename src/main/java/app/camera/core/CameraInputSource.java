/*
 * Wraps a camera as a render input stage. The constructor takes the node host from the hub
 * provider and builds the preview binder. initCamera then registers a status manager, a pinch-zoom
 * holder and, when the layout allows, a focus controller on that host before building the camera,
 * which a CameraSource exposes as this stage's handler. Lifecycle calls such as start, stop, pause
 * and resume forward straight to the camera. The inner CameraCallbacks node turns camera setup,
 * first-frame, close and preview-error events into calls on the source's state listener.
 */
package app.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.stage2.RenderStageBase;
import camera.feature.PinchZoomer;
import focus.FocusManager;
import graph.nodes.Node;
import graph.nodes.ServerAwareNode;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.CameraStateListener;
import g.p.g.p.g.r.o.callback.NodeProvider;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import app.camera.listener.CameraEventForwarder;
import app.camera.listener.SwitchableCameraListener;
import app.dump.CameraInfo;
import app.dump.MediaInfo;
import app.camera.strategy.StrategyBase;
import app.render.size.PreviewSizePicker;
import app.render.input.CameraInputEngine;
import app.input.source.InputSource;
import app.input.source.InputSourceHandler;
import app.camera.config.CameraOptions;
import app.camera.config.HubOptions;

import java.util.List;

import org.json.JSONObject;

public class CameraInputSource extends RenderStageBase<CameraInputEngine> implements NodeProvider, CameraStateListener {

    /**
     * Status manager whose zoom listener pushes preview scale to inputHandler; its config provider
     * supplies the default facing and the param defaults.
     */
    public CameraStatusManager cameraHolder;

    public CameraSource cameraSourceAdapter;
    public SwitchableCameraListener<CameraEventForwarder> filterHolder;
    @Nullable
    public FocusFaceController exposureController;
    /**
     * The camera built in initCamera; nearly every override forwards to it.
     */
    public MTCamera getCameraInfo;
    public CameraPreviewRenderBinder inputHandler;
    public PipelineHolder sourceWrapper;

    /**
     * Each call creates a fresh CameraCallbacks and CameraLifecycleDispatcher, while filterHolder
     * and inputHandler are the same instances every time.
     */
    @Override
    public void collectNodes(@NonNull List<Node> list) {
        list.add(new CameraCallbacks());
        list.add(new CameraLifecycleDispatcher());
        list.add(this.filterHolder);
        list.add(this.inputHandler);
    }

    /**
     * The status listener receives the config before the binder attaches.
     */
    @Override
    public void onAttached() {
        // Uses the inherited pipeline (config) field, which attach sets before this runs.
        cameraHolder.statusListener.cameraConfig = config;
        inputHandler.attach(getSession(), config);
    }

    /** The device strategy the hub provider built; handed to the camera in initCamera. */
    private final StrategyBase cameraStrategy;

    public CameraInputSource(Builder builder) {
        super("camera");
        // pipeline must be set before initCamera, which adds nodes to it.
        this.pipeline = builder.hubProvider.getPipeline();
        // The binder is built before initCamera, though the zoom callback also tolerates it being
        // null.
        this.inputHandler = new CameraPreviewRenderBinder(builder.binderConfig);
        // Must be assigned before initCamera, which copies it into the camera builder.
        this.cameraStrategy = builder.cameraStrategy;

        initCamera(builder.hubProvider);

        // Created after initCamera because the forwarder needs the built camera.
        this.filterHolder = new SwitchableCameraListener<>(new CameraEventForwarder());
        ((CameraEventForwarder) this.filterHolder.getDelegate()).setCamera(this.getCameraInfo);
    }


    public final void initCamera(CameraHubProvider hubProvider) {

        HubOptions config = hubProvider.getConfig();
        // Preview options must be non-null here, because they are read below without a check.
        CameraOptions setup = config.getPreviewOptions();

        CameraHost host = new CameraHost(hubProvider.getPipeline());
        // Scale changes are logged and forwarded to the preview binder; they are dropped while the
        // binder is null.
        this.cameraHolder = new CameraStatusManager(host, config, new CameraStatusManager.ZoomListener() {
            @Override
            public void onPreviewScaleChanged(float scale) {
                if (CameraInputSource.this.inputHandler != null) {
                    CameraLog.logVerbose("CameraInputSource", "setDefaultPreviewSizeScaleValue = " + scale);
                    CameraInputSource.this.inputHandler.setPreviewScale(scale);
                }
            }
        });

        // The wrapper's pipeline is the PinchZoomer that setTorchEnabled toggles; it and the
        // status manager join the host before the camera is built.
        this.sourceWrapper = new PipelineHolder(hubProvider.implHelper);
        this.pipeline.addNode(this.cameraHolder);
        this.pipeline.addNode(this.sourceWrapper.pipeline);

        // The preview layout is the focus view's id and the focus area's size (CameraHub.build
        // sets it only when both are non-zero). The id is only checked for non-zero and the size
        // for positive; without them no focus controller is built.
        int cacheWidth = setup.getLayoutResId();
        int cacheHeight = setup.getLayoutIndex();
        if (cacheWidth != 0 && cacheHeight > 0) {
            this.exposureController = new FocusFaceController(hubProvider.getSource2().getContext(), setup.isFocusEnabled(), cacheWidth, cacheHeight, Boolean.TRUE.equals(setup.getAutoLock()));
            this.pipeline.addNode(this.exposureController);
        }

        // The camera gets the same node host, its facing from the status manager's default scene
        // mode, flash, focus and zoom from the options, and always a full-screen preview.
        MTCamera.Builder cameraBuilder = new MTCamera.Builder(hubProvider.getSource2());
        cameraBuilder.setNodesServer(this.pipeline);
        cameraBuilder.setFacing(this.cameraHolder.configProvider.getDefaultSceneMode(false, false));
        cameraBuilder.setFlashMode(setup.getFlashMode());
        cameraBuilder.setFocusMode(setup.getFocusMode());
        cameraBuilder.setZoomLevel(setup.getZoomLevel());
        cameraBuilder.setParamDefaults(this.cameraHolder.configProvider);
        cameraBuilder.setFullScreenPreview(true);
        cameraBuilder.strategy = this.cameraStrategy;
        this.getCameraInfo = cameraBuilder.build();
        // This is the handler that getHandler returns.
        this.cameraSourceAdapter = new CameraSource(this.getCameraInfo, this.sourceWrapper, this.exposureController);
    }

    @Override
    public InputSourceHandler getHandler() {
        return this.cameraSourceAdapter;
    }

    @Override
    public CameraInputEngine getInput() {
        return this.inputHandler.getInput();
    }

    @Override
    public void onFrame() {
        this.inputHandler.onFrame();
    }


    /**
     * Returns null when the camera has no config yet or the config has no extras; otherwise it
     * wraps the returned extras object in a CameraInfo inside a MediaInfo.
     */
    @Override
    public MediaInfo getMediaInfo() {
        CameraConfig config = this.getCameraInfo.getCameraConfig();
        if (config == null) {
            return null;
        }
        JSONObject cameraData = config.getExtras();
        if (cameraData == null) {
            return null;
        }
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.data = cameraData;
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.camera = cameraInfo;
        return mediaInfo;
    }

    @Override
    public void release() {
        this.inputHandler.releaseRenderer();
    }

    @Override
    public boolean start() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logVerbose("CameraInputSource", "camera startPreview");
        }

        this.getCameraInfo.startPreview();
        return true;
    }

    @Override
    public void setEnabled(boolean active) {
        super.setEnabled(active);
        if (active) {
            this.getCameraInfo.onResume();
        }

        this.filterHolder.setEnabled(active);
        this.inputHandler.setStarted(active);
    }

    @Override
    public boolean requestState(boolean enabled) {
        this.getCameraInfo.setPreviewPaused(!enabled);
        this.getCameraInfo.updateSurfaceViewLayout();
        this.getInput().requestRender();
        return true;
    }

    @Override
    public boolean stop() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logVerbose("CameraInputSource", "camera stopPreview");
        }

        this.getCameraInfo.stopPreview();
        return true;
    }

    @Override
    public void pause() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logVerbose("CameraInputSource", "camera onPause");
        }

        this.getCameraInfo.onPauseCamera();
    }

    @Override
    public void onClose() {
        super.onClose();
        this.inputHandler.onPause();
    }

    @Override
    public void resume() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logVerbose("CameraInputSource", "camera onResume");
        }

        this.getCameraInfo.onResumeCamera();
    }

    // InputSource's isStarted/isActive/reset are this source's start, stop and resume preview (the
    // only overrides left with their types; the image source's isStarted is its startPreview too).
    @Override
    public boolean isStarted() {
        return start();
    }

    @Override
    public boolean isActive() {
        return stop();
    }

    @Override
    public void reset() {
        resume();
    }

    @Override
    public boolean isReady() {
        return !this.isSwitching();
    }

    /**
     * For example, an active preview, a camera that is not busy and a config that is not capturing
     * give false, so isReady is true; if any one of those fails, the result is true.
     */
    @Override
    public boolean isSwitching() {
        // True when getCameraInfo is null; the short-circuit means no method is called on it in
        // that case. isReady is the exact negation.
        return this.getCameraInfo == null || !this.getCameraInfo.isPreviewActive() || this.getCameraInfo.isCameraBusy() || this.config.isCapturing();
    }

    @Override
    public void setTorchEnabled(boolean enabled) {
        if (this.exposureController != null) {
            FocusManager focusManager = this.exposureController.cameraSettings;
            if (focusManager != null) {
                focusManager.setEnabled(!enabled);
            }
        }

        if (this.sourceWrapper != null) {
            PinchZoomer zoomer = this.sourceWrapper.pipeline;
            if (zoomer != null) {
                zoomer.setPinchZoomEnabled(!enabled);
            }
        }

    }

    /**
     * Node that maps four camera events onto the state listener: setup to onSourceStarted, first
     * frame to onSourceStopped, close to onSourceClosed and preview error to onSourceSwitched; the
     * other events do nothing, and each mapped call is skipped when no listener is set.
     */
    public class CameraCallbacks extends ServerAwareNode implements
            CameraSetupListener {

        @Override
        public void onCameraSetup(MTCamera camera, CameraConfig config) {
            InputSource.SourceStateListener listener = CameraInputSource.getEffectListenerA(CameraInputSource.this);
            if (listener != null) {
                listener.onSourceStarted(CameraInputSource.this);
            }
        }

        @Override
        public void onFirstFrameAvailable() {
            InputSource.SourceStateListener listener = CameraInputSource.getEffectListenerD(CameraInputSource.this);
            if (listener != null) {
                listener.onSourceStopped(CameraInputSource.this);
            }
        }

        @Override
        public void onCameraClosed() {
            InputSource.SourceStateListener listener = CameraInputSource.getEffectListenerC(CameraInputSource.this);
            if (listener != null) {
                listener.onSourceClosed(CameraInputSource.this);
            }

        }

        @Override
        public void onPreviewBound() {
        }

        @Override
        public void onPreviewAttached() {
        }

        @Override
        public void onPreviewReady() {
        }

        @Override
        public void onPreviewResumed() {
        }

        @Override
        public void onPreviewStarted() {
        }

        @Override
        public void onPreviewRestarted() {
        }

        @Override
        public void onPreviewError(String errMsg) {
            InputSource.SourceStateListener listener = CameraInputSource.getEffectListenerB(CameraInputSource.this);
            if (listener != null) {
                listener.onSourceSwitched(CameraInputSource.this);
            }
        }

        @Override
        public void onPreviewReleased() {
        }

        @Override
        public void onPreviewSizeChanged(@NonNull AspectRatioOption aspectRatio, @NonNull AspectRatioOption previewSize) {
        }

        @Override
        public void onPreviewPaused() {
        }

        @Override
        public void onPreviewSurfaceChanged(@NonNull AspectRatioOption previewSize) {

        }

        @Override
        public void onPreviewMessage(String message) {
        }
    }

    /**
     * The hub sets no render size limit, so by default the preview renders at its own size.
     */
    public static class Builder {
        public PreviewSizePicker binderConfig = new PreviewSizePicker(false, false, 0);
        public CameraHubProvider hubProvider;
        /**
         * Left null unless the caller sets it; the camera builder receives it as is.
         */
        public StrategyBase cameraStrategy;

        public Builder(CameraHubProvider hubProvider) {
            this.hubProvider = hubProvider;
        }
    }

    /**
     * The four accessors all return the same stateListener field.
     */
    public static InputSource.SourceStateListener getEffectListenerA(CameraInputSource source) {
        return source.stateListener;
    }
    public static InputSource.SourceStateListener getEffectListenerB(CameraInputSource source) {
        return source.stateListener;
    }
    public static InputSource.SourceStateListener getEffectListenerC(CameraInputSource source) {
        return source.stateListener;
    }
    public static InputSource.SourceStateListener getEffectListenerD(CameraInputSource source) {
        return source.stateListener;
    }
}
