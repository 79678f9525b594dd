/*
 * Supplies the camera's default parameters and routes camera lifecycle callbacks to the rest of
 * the node graph. CameraConfigProvider answers the camera's queries for facing, flash, focus,
 * picture size, preview size, aspect ratio and auto-lock, using the HubOptions preview options
 * first and the render config or ratio-based defaults after that. ZoomState keeps the last preview
 * size and scale so that ZoomListener gets a consistent preview scale. CameraEventListener
 * forwards open, close, release and picture callbacks to observers of CameraHost's NodeServer, and
 * it turns the torch off and back on around preview pauses. Both inner objects share one
 * CameraParamsImpl: the listener binds the camera into it, and the provider reads its readiness
 * and facing.
 */
package app.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.base.impl.CameraApi;
import app.camera.controller2.CameraController;
import app.camera.params.CameraParamsImpl;
import app.camera.quirks.ResolutionFallback;
import app.camera.util.CameraSizeUtil;
import app.camera.util.DefaultCameraSizeUtil;
import app.camera.util2.BitmapUtils;
import app.camera.util2.CameraLog;
import app.render.input.CameraHubPipeline;
import app.state.AppState;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraParamDefaults;
import camera.params.CameraSize;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import g.p.g.p.g.r.o.callback.CameraFeature;
import g.p.g.p.g.r.o.callback.NodeProvider;
import app.camera.config.CameraOptions;
import app.camera.config.HubOptions;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import graph.nodes.ServerAwareNode;
import media.camera.listener.CameraActionListener;
import media.camera.listener.CameraLifecycleListener;
import media.camera.listener.CameraSetupListener;
import render.util.ImageDebug;
import render.util.OrientationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Only statusListener is added to the graph through collectNodes; callers reach configProvider
 * through its public field.
 */
public class CameraStatusManager extends ServerAwareNode implements NodeProvider {
    public CameraEventListener statusListener;
    public CameraConfigProvider configProvider;

    /**
     * One CameraParamsImpl is created here and passed to both inner objects, so whatever the
     * listener binds and applies is what the provider sees through isReady and getFacing.
     */
    public CameraStatusManager(CameraHost host, HubOptions profile, ZoomListener zoomListener) {
        CameraParamsImpl settings = new CameraParamsImpl();
        configProvider = new CameraConfigProvider(settings, profile, zoomListener);
        statusListener = new CameraEventListener(settings, host);
    }

    @Override
    public void collectNodes(@NonNull List<Node> handleRef) {
        handleRef.add(statusListener);
    }

    /**
     * Each getter gives an explicit value from the preview options first when one exists.
     * Otherwise it asks the render config, and only after that does it compute a fixed default.
     */
    public static class CameraConfigProvider extends CameraParamDefaults {
        public HubOptions cameraParams;
        public CameraParamsImpl settings;
        public CameraOptions sizeSelector;
        public CameraOptions facingInfo;
        public final ZoomState zoomState = new ZoomState();
        public ZoomListener zoomListener;

        public CameraConfigProvider(CameraParamsImpl settings, HubOptions cameraParams, ZoomListener zoomListener) {
            this.settings = settings;
            this.cameraParams = cameraParams;
            // facingInfo and sizeSelector refer to the same preview options object and are split
            // only by the role they play in the getters below.
            this.facingInfo = this.cameraParams.getPreviewOptions();
            this.sizeSelector = this.cameraParams.getPreviewOptions();
            this.zoomListener = zoomListener;
        }

        @Override
        public String getDefaultSceneMode(boolean isCameraOpened, boolean newApi) {
            if (settings.isReady()) {
                return settings.getFacing();
            }
            return facingInfo.isFrontFacing() ? "FRONT_FACING" : "BACK_FACING";
        }

        @Override
        public String getDefaultFlashMode(@NonNull CameraConfig config) {
            return facingInfo.getFlashMode();
        }

        @Override
        public String getDefaultFocusMode(@NonNull CameraConfig config) {
            return facingInfo.getFocusMode();
        }

        @Override
        public PictureSize getDefaultPictureSize(@NonNull CameraConfig config) {
            // An explicit picture size on the options takes precedence over the render config and
            // over every computed default.
            final PictureSize result = sizeSelector.getPictureSize();
            if (result != null) {
                return result;
            }
            PictureSize size = null;
            if (sizeSelector != null && sizeSelector.getRenderConfig() != null) {
                // When the app config asks for default sizes only, the render config is skipped
                // and the ratio-based default below is used.
                if (!AppState.getInstance().getConfig().isDefaultSizeOnly()) {
                    size = sizeSelector.getRenderConfig().configPictureSize(config);
                }
            }
            if (size != null) {
                return size;
            }
            final AspectRatioOption currentRatio = config.getAspectRatio();
            // Full screen and 16:9 both aim at a 16:9 picture; every other ratio aims at 4:3.
            boolean fullScreenMode = currentRatio == AspectRatioGroup.fullScreen
                    || currentRatio == AspectRatioGroup.ratio16To9;
            float targetRatio = fullScreenMode ? 16f / 9 : 4f / 3;
            float previewRatio;
            CameraSize size2;
            if (fullScreenMode) {
                // The 16:9 target is kept only if the best 16:9 preview size really is close to
                // 16:9. For example, 1920x1080 gives 1.778, which is within 0.05, so 16:9 stays;
                // 1440x1080 gives 1.333, which differs by 0.444, so the target drops to 4:3. When
                // no preview size comes back, the target stays at 16:9.
                size2 = CameraSizeUtil.getOptimalPreviewSize(config.getSupportedPreviewSizes(), 16f / 9);
                if (size2 != null) {
                    previewRatio = (float) ((long) 1 * size2.width) / size2.height;
                    if (Math.abs(targetRatio - previewRatio) > 5.0E-2f) {
                        targetRatio = 4f / 3;
                    }
                }
            }
            // The picture size is picked from the supported list for the chosen ratio, with
            // 640x480 as the fallback when nothing matches.
            size = DefaultCameraSizeUtil.getPictureSize(config.getSupportedPictureSizes(), targetRatio);
            if (size == null) {
                size = new PictureSize(640, 480);
            }
            CameraLog.logVerbose("CameraStatusManager", "configPictureSize default value = " + size.toString());
            return size;
        }

        @Override
        public PreviewParams applyPreviewParams(@NonNull PreviewParams current, boolean clearImage) {
            if (settings.isReady() && clearImage) {
                return current;
            }
            PreviewParams result = null;
            CameraOptions sizeSelector = this.sizeSelector;
            if (sizeSelector != null && sizeSelector.getRenderConfig() != null) {
                AspectRatioOption aspectRatio = current.aspectRatio;
                if (aspectRatio == null) {
                    aspectRatio = facingInfo.getAspectRatio();
                }
                result = sizeSelector.getRenderConfig().configAspectRatio(aspectRatio);
            }
            if (result == null) {
                result = new PreviewParams(AspectRatioGroup.ratio4To3);
            }
            return result;
        }

        @Override
        public PreviewSize getDefaultThumbnailSize(@NonNull CameraConfig config, @Nullable PictureSize pictureSize) {
            PreviewSize size = null;
            PreviewSize previewSize = sizeSelector.getPreviewSize();
            if (previewSize != null) {
                return previewSize;
            }
            if (sizeSelector != null && sizeSelector.getRenderConfig() != null) {
                size = sizeSelector.getRenderConfig().configPreviewSize(config, pictureSize);
            }
            // A null picture size gives a flat 640x480 and skips the zoom update. Otherwise the
            // preview is matched to the picture's ratio; for example, 4000x3000 gives 1.333.
            if (size == null || AppState.getInstance().getConfig().isDefaultSizeOnly()) {
                if (pictureSize == null) {
                    return new PreviewSize(640, 480);
                }
                PreviewSize selectedPreviewSize = DefaultCameraSizeUtil.selectPreviewSize(config.getSupportedPreviewSizes(),
                        pictureSize.width / (float) pictureSize.height);
                CameraLog.logVerbose("CameraStatusManager", "configPreviewSize default value = " + selectedPreviewSize.toString());
                // The scale between the picture and the chosen preview is sent through ZoomState,
                // which may rescale it against the previous size when the render config asks to
                // keep the zoom ratio.
                float scale = DefaultCameraSizeUtil.computeScaleRatio(pictureSize, selectedPreviewSize);
                ZoomState.applyZoom(zoomState, zoomListener, selectedPreviewSize, scale,
                        sizeSelector != null && sizeSelector.getRenderConfig() != null && sizeSelector.getRenderConfig().isZoomKeepRatio());
                size = selectedPreviewSize;
            } else {
                size = ResolutionFallback.getResolutionOrFallback(size);
            }
            return size;
        }

        @Override
        public Boolean getDefaultAutoLock() {
            return facingInfo.getAutoLock();
        }
    }

    /**
     * Holds the preview size and scale from the last applyZoom call. It is owned by one
     * CameraConfigProvider.
     */
    public static class ZoomState {
        public PreviewSize size;
        /**
         * A value of -1 means no scale has been applied yet; applyZoom rescales only when the
         * stored ratio is positive.
         */
        public float zoomRatio = -1.0f;

        public ZoomState() {
        }

        /**
         * The zoom goes to the handler as the preview scale (CameraInputSource hands it to the
         * preview binder).
         */
        public static void applyZoom(ZoomState state, ZoomListener handler, PreviewSize size, float ratio, boolean keepRatio) {
            // The scale is rescaled only when keepRatio is set, a previous size and a positive
            // ratio exist, and the size or the ratio has changed. In every other case the given
            // ratio goes to the handler as it is.
            if (keepRatio && state.size != null && state.zoomRatio > 0) {
                if (size.width != state.size.width
                        || size.height != state.size.height
                        || state.zoomRatio != ratio) {
                    // This keeps the on-screen zoom constant across size changes. For example, a
                    // previous ratio of 1.5 at width 1280 becomes 1.5 * 1280 / 1920 = 1.0 at width
                    // 1920.
                    ratio = state.zoomRatio * state.size.width * 1.0f / size.width;
                    handler.onPreviewScaleChanged(ratio);
                } else {
                    handler.onPreviewScaleChanged(ratio);
                }
            } else {
                handler.onPreviewScaleChanged(ratio);
            }
            // The scale stored here is the one sent to the handler, so the next call compares
            // against what the preview actually uses.
            state.size = size;
            state.zoomRatio = ratio;
        }
    }

    /**
     * Lifecycle callbacks reach observers only when host is non-null, and they then read
     * host.camera's observer list, so host.camera must be set. The camera field is filled in
     * onCameraSetup and set to null on preview error, on close, and on preview message.
     */
    public static class CameraEventListener implements CameraSetupListener, CameraLifecycleListener {
        public CameraParamsImpl settings;
        public MTCamera camera;
        public CameraHubPipeline cameraConfig;
        public CameraHost host;
        /**
         * flashMode records the flash mode read at onPreviewResumed so that onPreviewReady can
         * restore the torch; while flashSuspended is true, the restore is skipped.
         */
        public String flashMode;
        public boolean flashSuspended;

        public CameraEventListener(CameraParamsImpl settings, CameraHost host) {
            this.settings = settings;
            this.host = host;
        }

        @Override
        public void onCameraSetup(MTCamera camera, final CameraConfig config) {
            this.camera = camera;
            settings.bindCamera(this.camera);
            settings.applyConfig(cameraConfig);
            if (host != null) {
                CameraHost cameraHost = host;
                CameraParamsImpl params = settings;
                ArrayList observersList = cameraHost.camera.getObserverList();
                int size = observersList.size();
                if (size > 0) {
                    for (int i = 0; i < size; ++i) {
                        if (observersList.get(i) instanceof CameraController) {
                            ((CameraController) observersList.get(i)).applyParams(params);
                        }
                    }
                }
            }
        }

        @Override
        public void onCameraReleased(@NonNull MTCamera camera) {
            if (host != null) {
                CameraHost cameraHost = host;
                ArrayList observers = cameraHost.camera.getObserverList();
                if (observers.size() > 0) {
                    for (int index = 0; index < observers.size(); ++index) {
                        if (observers.get(index) instanceof CameraActionListener) {
                            ((CameraActionListener) observers.get(index)).onCameraFocused();
                        }
                    }
                }
            }

        }

        @Override
        public void onCameraConfigured(@NonNull MTCamera camera, PictureInfo result) {
            if (host != null) {
                if (result != null) {
                    result.displayRotation = OrientationUtils.toTextureOrientation(
                            "FRONT_FACING".equals(result.facing),
                            OrientationUtils.rotateOrientation90(result.deviceOrientation)
                    );
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("CameraStatusManager", "onJpegPictureTaken texture orientation:" + result.displayRotation);
                    }
                }
                // When the app config is enabled, a debug copy of the decoded picture is saved
                // under a name stamped with month, day and time.
                if (AppState.getInstance().getConfig().isEnabled()) {
                    ImageDebug.saveBitmap(BitmapUtils.decodeAndProcess(result), "MTCameraSDK" + new SimpleDateFormat("MMddHHmmss").format(new Date()) + "picResult");
                }
                CameraHost cameraHost = host;
                if (!CameraHost.assertionsDisabled && result.jpegData == null) {
                    throw new AssertionError("Jpeg picture data must not be null on jpeg picture taken.");
                } else if (!CameraHost.assertionsDisabled && result.aspectRatio == null) {
                    throw new AssertionError("Jpeg picture ratio must not be null on jpeg picture taken.");
                } else if (!CameraHost.assertionsDisabled && result.cropRect == null) {
                    throw new AssertionError("Jpeg picture crop rect must not be null on jpeg picture taken.");
                } else {
                    // The picture result goes to onCameraEvent of every CameraActionListener
                    // observer.
                    ArrayList<CameraFeature> observers = cameraHost.camera.getObserverList();
                    if (observers.size() > 0) {
                        for (int i = 0; i < observers.size(); ++i) {
                            if (observers.get(i) instanceof CameraActionListener) {
                                ((CameraActionListener) observers.get(i)).onCameraEvent(result);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCameraOpened(@NonNull MTCamera camera) {
            if (host != null) {
                CameraHost cameraHost = host;
                ArrayList observers = cameraHost.camera.getObserverList();
                if (observers.size() > 0) {
                    for (int index = 0; index < observers.size(); ++index) {
                        if (observers.get(index) instanceof CameraActionListener) {
                            ((CameraActionListener) observers.get(index)).onCameraCapture();
                        }
                    }
                }
            }

        }

        @Override
        public void onCameraClosed(@NonNull MTCamera camera) {
            if (host != null) {
                CameraHost cameraHost = host;
                ArrayList observers = cameraHost.camera.getObserverList();
                if (observers.size() > 0) {
                    for (int index = 0; index < observers.size(); ++index) {
                        if (observers.get(index) instanceof CameraActionListener) {
                            ((CameraActionListener) observers.get(index)).onCameraDisconnected();
                        }
                    }
                }
            }

        }

        @Override
        public void onPreviewSizeChanged(@NonNull AspectRatioOption lastRatio, @NonNull AspectRatioOption aspectRatio) {

        }

        @Override
        public void onPreviewPaused() {

        }

        @Override
        public void onPreviewStarted() {

        }

        @Override
        public void onPreviewError(String error) {
            camera = null;
        }

        @Override
        public void onCameraClosed() {
            camera = null;
        }

        @Override
        public void onPreviewResumed() {
            flashMode = settings.getCurrentFlashMode();
            if ("torch".equals(settings.getCurrentFlashMode())) {
                CameraApi.ParamsBuilder builder = camera.getParamsBuilder();
                if (builder != null) {
                    builder.setFlashMode("off").apply();
                }
            }
        }

        @Override
        public void onPreviewReleased() {

        }

        @Override
        public void onPreviewReady() {
            // 仅在亮灯的时候，预览从停止状态重新进入到可操作的，应自动亮灯
            if (flashMode != null && !flashSuspended && "torch".equals(flashMode)) {
                CameraApi.ParamsBuilder builder = camera.getParamsBuilder();
                if (builder != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("CameraStatusManager", "before camera start preview, auto setFlashMode:" + flashMode);
                    }
                    builder.setFlashMode(flashMode).apply();
                }
            }
        }

        @Override
        public void onPreviewRestarted() {
            // A preview restart clears the suspension, so the next onPreviewReady may restore the
            // torch.
            flashSuspended = false;
        }

        @Override
        public void onPreviewBound() {

        }

        @Override
        public void onFirstFrameAvailable() {

        }

        @Override
        public void onPreviewAttached() {
            // While the preview is attached, torch restoration is suspended until
            // onPreviewRestarted.
            flashSuspended = true;
        }

        @Override
        public void onPreviewSurfaceChanged(@NonNull AspectRatioOption view) {

        }
        @Override
        public void setServer(NodeServer server) {

        }

        @Override
        public void onPreviewMessage(String message) {
            camera = null;
        }

    }

    /**
     * Receives the preview scale computed in ZoomState.applyZoom.
     */
    public interface ZoomListener {
        void onPreviewScaleChanged(float scale);
    }
}
