package app.camera.config;

import androidx.annotation.IdRes;

import camera.params.AspectRatioOption;
import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * What the camera opens with (facing, ratio, flash, focus and metering) and, once the hub is
 * built, its render config, source and preview layout.
 */
public class CameraOptions {
    private boolean frontFacing;
    private AspectRatioOption aspectRatio;
    private String flashMode;
    private String focusMode;
    private Boolean autoLock;
    private PictureSize pictureSize;
    private PreviewSize previewSize;
    private boolean focusEnabled;
    private boolean meteringEnabled;
    private CameraRenderConfig renderConfig;
    private Object cameraSource;
    @IdRes
    private int layoutResId;
    private int layoutIndex;
    private boolean zslEnabled;
    private boolean shareLastFrame;
    private boolean fenceEnabled;
    private float zoomLevel;

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public AspectRatioOption getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(AspectRatioOption aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    /** The focus mode asked for; null lets the camera pick its default. */
    public String getFocusMode() {
        return focusMode;
    }

    /** Null means no default auto-lock. */
    public Boolean getAutoLock() {
        return autoLock;
    }

    /** A preset picture size; null leaves it to the render config's size strategy. */
    public PictureSize getPictureSize() {
        return pictureSize;
    }

    /** A preset preview size; null leaves it to the render config's size strategy. */
    public PreviewSize getPreviewSize() {
        return previewSize;
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
    }

    public boolean isMeteringEnabled() {
        return meteringEnabled;
    }

    public void setMeteringEnabled(boolean meteringEnabled) {
        this.meteringEnabled = meteringEnabled;
    }

    public CameraRenderConfig getRenderConfig() {
        return renderConfig;
    }

    public void setRenderConfig(CameraRenderConfig renderConfig) {
        this.renderConfig = renderConfig;
    }

    /** The hub's camera source (an app.camera.core.CameraSource). */
    public Object getCameraSource() {
        return cameraSource;
    }

    public void setCameraSource(Object cameraSource) {
        this.cameraSource = cameraSource;
    }

    public void setLayout(@IdRes int layoutResId, int layoutIndex) {
        this.layoutResId = layoutResId;
        this.layoutIndex = layoutIndex;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    /** Restored from a dump by PendingCameraSettings. */
    public void setZslEnabled(boolean zslEnabled) {
        this.zslEnabled = zslEnabled;
    }

    /** Whether a capture hands the last preview frame to the image hub. */
    public boolean isShareLastFrame() {
        return shareLastFrame;
    }

    /** Whether the hub's pipeline fences its shared GL context. */
    public boolean isFenceEnabled() {
        return fenceEnabled;
    }

    /** The zoom the camera opens with; 0 leaves the camera unzoomed. */
    public float getZoomLevel() {
        return zoomLevel;
    }
}
