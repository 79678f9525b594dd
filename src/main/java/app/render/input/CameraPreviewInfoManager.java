/*
 * Holds the camera preview's geometry and orientation state and turns a normalized crop region
 * into an output size and texture offsets for rendering. Setters store sizes, viewport, crop,
 * facing, mode and orientation. setProcessOrientation and setFrontFacing recompute
 * textureOrientation at once, but update() must be called afterwards to refresh the crop result
 * and transform matrix. update() reads the preview texture size, taken from the override image if
 * one is set and from the default one otherwise. It maps the crop through computeCropAndTransform
 * for the current process orientation, then rebuilds transformMatrix. Getters hand out the live
 * mutable objects, so callers see later changes.
 */
package app.render.input;

import android.graphics.Rect;
import android.graphics.RectF;
import camera.params.AspectRatioOption;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import app.camera.util2.CameraLog;
import render.engine.CropInfo;
import g.p.g.p.t.buffer.state.ImageState;
import render.util.FrameMatrixHelper;
import render.util.OrientationUtils;

public class CameraPreviewInfoManager {

    /**
     * Written by computeCropAndTransform: width and height get the orientation-adjusted texture
     * size, and the offsets are either zero or negative pixel shifts, depending on
     * enableCropOutputTexture.
     */
    public final CropInfo textureTransform = new CropInfo();
    /**
     * Normalized crop with edges in 0..1; update() resets it to the full unit rectangle when it
     * has zero width or height.
     */
    public final RectF cropRegion = new RectF();

    public final Rect viewport = new Rect();
    /**
     * Crop still to be applied after output: the mapped crop when cropping is off, or the full
     * unit rectangle when the crop was already applied through output size and offsets.
     */
    public final RectF outputCrop = new RectF();

    /**
     * Plain size holders filled by the setters; the crop computation reads the preview texture
     * size, not these.
     */
    public final CameraSize sensorSize = new CameraSize();
    public final CameraSize captureSize = new CameraSize();
    public final CameraSize displaySize = new CameraSize();
    public final CameraSize previewSize = new CameraSize();

    /**
     * Null until update() or updateTransformMatrix() runs; each refresh assigns a new array
     * instead of editing this one.
     */
    public float[] transformMatrix;

    /**
     * 方向校正信息
     */
    public int textureOrientation = 90;
    /* 由 processOrientation 与前后置状态计算得到 textureOrientation */

    public int processOrientation = 90;

    public boolean frontFacing = false;

    /**
     * 是否禁止前置拍照翻转
     */
    public boolean disableAutoMirror;

    /**
     * 输出比例控制
     */
    public AspectRatioOption listener;

    /**
     * When non-null, replaces defaultPreviewTexture both as the active texture and as the source
     * of the texture size.
     */
    public ImageState previewOverride;
    /**
     * A value of 2 picks one crop mapping table in computeCropAndTransform; any other value picks
     * the default table.
     */
    public int previewMode = 1;

    /**
     * Pixel output size from the last computeCropAndTransform that got past the orientation
     * switch; an unsupported angle leaves it stale.
     */
    public int outputWidth;
    public int outputHeight;
    public boolean enableCropOutputTexture = true;

    public final ImageState defaultPreviewTexture = new ImageState(null, "preview");

    public float zoom;

    public ImageState getActivePreviewTexture() {
        if (previewOverride != null) {
            return previewOverride;
        }
        return defaultPreviewTexture;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public CropInfo getTextureTransform() {
        return this.textureTransform;
    }

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    public CameraSize getDisplaySize() {
        return displaySize;
    }

    /**
     * Size of whichever texture getActivePreviewTexture would return; this is the size update()
     * feeds to the crop step.
     */
    public CameraSize getPreviewTextureSize() {
        if (previewOverride != null) {
            return previewOverride.getDataBuffer();
        }
        return defaultPreviewTexture.getDataBuffer();
    }

    public CameraSize getSensorSize() {
        return sensorSize;
    }

    public float getZoom() {
        return zoom;
    }

    public int getTextureOrientation() {
        return textureOrientation;
    }

    public RectF getCropRegion() {
        return cropRegion;
    }

    public boolean isDisableAutoMirror() {
        return disableAutoMirror;
    }

    public boolean isCropOutputEnabled() {
        return enableCropOutputTexture;
    }

    public boolean isFrontFacing() {
        return this.frontFacing;
    }

    public CameraPreviewInfoManager() {
    }

    /**
     * Recomputes output size, offsets and matrix from the current state; the setters alone do not
     * do this.
     */
    public void update() {
        // A degenerate crop would give a zero output size, so it falls back to the whole frame.
        if (cropRegion.width() == 0 || cropRegion.height() == 0) {
            cropRegion.left = 0;
            cropRegion.right = 1;
            cropRegion.top = 0;
            cropRegion.bottom = 1;
        }
        int orientation = getProcessOrientation();
        RectF cropRegion = getCropRegion();
        computeCropAndTransform(getPreviewTextureSize(), cropRegion, orientation);
        updateTransformMatrix(orientation);
    }

    /**
     * Called from setProcessOrientation and setFrontFacing so textureOrientation follows both
     * inputs.
     */
    public final void updateTextureOrientation() {
        int textureOrientation = OrientationUtils.toTextureOrientation(frontFacing, processOrientation);
        this.textureOrientation = textureOrientation;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "corrected texture orientation:" + textureOrientation);
        }
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    public void setCaptureSurfaceTextureSize(int width, int height) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "setCaptureSurfaceTextureSize width:" + width + " height:" + height);
        }
        this.captureSize.width = width;
        this.captureSize.height = height;
    }

    /**
     * Rect.set copies the coordinates, so later changes to the argument do not reach this state.
     */
    public void setViewport(Rect viewport) {
        this.viewport.set(viewport);
    }

    public void setCropRegion(RectF cropRegion) {
        this.cropRegion.set(cropRegion);
    }

    public void setListener(AspectRatioOption listener) {
        this.listener = listener;
    }

    /**
     * A null input resets the size to 0x0 instead of keeping the old value.
     */
    public void setPreviewSizeSource(PictureSize previewSize) {
        if (previewSize != null) {
            this.previewSize.copyFrom(previewSize);
        } else {
            this.previewSize.setSize(0, 0);
        }
    }

    public void setDisplaySizeSource(PreviewSize displaySize) {
        if (displaySize != null) {
            this.displaySize.copyFrom(displaySize);
        } else {
            this.displaySize.setSize(0, 0);
        }
    }

    /**
     * Goes to the default preview texture's size, which the crop computation reads; the
     * previewSize field is left unchanged.
     */
    public void setPreviewSize(CameraSize previewTextureSize) {
        setPreviewTextureSize(previewTextureSize.width, previewTextureSize.height);
    }

    /**
     * Converts the normalized crop into texture space by a table chosen from previewMode and
     * orientation, then derives output size and offsets.
     */
    public final void computeCropAndTransform(
            CameraSize previewSize, RectF cropRegion, int orientation) {
        float l, r, t, b;
        int textureWidth, textureHeight;
        // The texture axes are swapped at 90 and 270 degrees, so a 1920x1080 preview gives a
        // 1080x1920 texture.
        if (orientation == 270 || orientation == 90) {
            textureWidth = previewSize.height;
            textureHeight = previewSize.width;
        } else {
            textureWidth = previewSize.width;
            textureHeight = previewSize.height;
        }
        /*
        根据预览模式与方向，把裁剪区域换算到纹理坐标系。*/

        switch (previewMode) {
            // In mode 2, orientation 0 keeps the crop as it is, and each further 90 degrees
            // rotates it one more quarter turn.
            case 2: {
                switch (orientation) {
                    case 0: {
                        l = cropRegion.left;
                        r = cropRegion.right;
                        t = cropRegion.top;
                        b = cropRegion.bottom;
                        break;
                    }
                    case 90: {
                        l = 1 - cropRegion.bottom;
                        r = 1 - cropRegion.top;
                        t = cropRegion.left;
                        b = cropRegion.right;
                        break;
                    }
                    case 180: {
                        l = 1 - cropRegion.right;
                        r = 1 - cropRegion.left;
                        t = 1 - cropRegion.bottom;
                        b = 1 - cropRegion.top;
                        break;
                    }
                    case 270: {
                        l = cropRegion.top;
                        r = cropRegion.bottom;
                        t = 1 - cropRegion.right;
                        b = 1 - cropRegion.left;
                        break;
                    }
                    // An unsupported angle returns early and leaves every output from the previous
                    // call untouched.
                    default:
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo("CameraPreviewInfoManager", "invalid orientation");
                        }
                        return;
                }
                break;
            }
            default: {
                switch (orientation) {
                    // The default table is the mode-2 table shifted by 90 degrees: here a crop of
                    // left 0.1, top 0.2, right 0.9, bottom 0.8 becomes l=0.2, r=0.8, t=0.1, b=0.9.
                    case 0: {
                        l = cropRegion.top;
                        r = cropRegion.bottom;
                        t = 1 - cropRegion.right;
                        b = 1 - cropRegion.left;
                        break;
                    }
                    case 90: {
                        l = cropRegion.left;
                        r = cropRegion.right;
                        t = cropRegion.top;
                        b = cropRegion.bottom;
                        break;
                    }
                    case 180: {
                        l = 1 - cropRegion.bottom;
                        r = 1 - cropRegion.top;
                        t = cropRegion.left;
                        b = cropRegion.right;
                        break;
                    }
                    case 270: {
                        l = 1 - cropRegion.right;
                        r = 1 - cropRegion.left;
                        t = 1 - cropRegion.bottom;
                        b = 1 - cropRegion.top;
                        break;
                    }
                    default:
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo("CameraPreviewInfoManager", "invalid orientation");
                        }
                        return;
                }
                break;
            }
        }

        // 开启裁剪时输出裁剪后的尺寸与偏移，否则输出完整纹理并记录裁剪区域
        if (!enableCropOutputTexture) {
            // The full texture is output and the crop travels in outputCrop for a later stage.
            outputWidth = textureWidth;
            outputHeight = textureHeight;
            textureTransform.offsetX = 0;
            textureTransform.offsetY = 0;
            outputCrop.set(l, t, r, b);
        } else {
            // Example: a 1080x1920 texture with l=0.25, r=0.75, t=0, b=1 gives a 540x1920 output,
            // offsetX -270 and offsetY 0.
            outputWidth = Math.round((r - l) * (float) textureWidth);
            outputHeight = Math.round((b - t) * (float) textureHeight);
            textureTransform.offsetX = -Math.round(l * (float) textureWidth);
            // The Y offset is measured from the bottom edge (1 - b), not from t.
            textureTransform.offsetY = -Math.round((1 - b) * (float) textureHeight);
            outputCrop.set(0, 0, 1, 1);
        }
        // Set in both branches so the transform always carries the full texture size.
        textureTransform.width = textureWidth;
        textureTransform.height = textureHeight;
    }

    public void setPreviewOverride(ImageState previewOverride) {
        this.previewOverride = previewOverride;
    }

    public void setDisableAutoMirror(boolean disableAutoMirrorWhenCapturing) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "setDisableAutoMirrorWhenCapturing");
        }
        this.disableAutoMirror = disableAutoMirrorWhenCapturing;
    }

    public RectF getOutputCrop() {
        return this.outputCrop;
    }

    public void setProcessOrientation(int processOrientation) {
        // Setting the same value skips the log and the textureOrientation recomputation.
        if (this.processOrientation == processOrientation) {
            return;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "new processOrientation:" + processOrientation);
        }
        this.processOrientation = processOrientation;
        updateTextureOrientation();
    }

    public void setPreviewTextureSize(int width, int height) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "setPreviewTextureSize width:" + width + " height:" + height);
        }
        defaultPreviewTexture.setSize(width, height);
    }

    /**
     * Copies the two numbers, so the caller's object is not kept.
     */
    public void setSensorSize(CameraSize sensorSize) {
        this.sensorSize.width = sensorSize.width;
        this.sensorSize.height = sensorSize.height;
    }

    public void setCropOutputEnabled(boolean cropOutputTexture) {
        this.enableCropOutputTexture = cropOutputTexture;

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "CameraPreviewInfoManager setEnableCropOutputTexture :" + enableCropOutputTexture);
        }
    }

    public AspectRatioOption getListener() {
        return listener;
    }

    /**
     * update() passes the same processOrientation it used for the crop, which keeps the matrix and
     * the crop in step.
     */
    public final void updateTransformMatrix(int orientation) {
        transformMatrix = FrameMatrixHelper.getOrientationMatrix(orientation);
    }

    /**
     * Always recomputes textureOrientation, even when the facing has not changed.
     */
    public void setFrontFacing(boolean currentFacingFront) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "setCameraFacing");
        }
        this.frontFacing = currentFacingFront;
        updateTextureOrientation();
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public CameraSize getCaptureSize() {
        return this.captureSize;
    }

    public int getProcessOrientation() {
        return this.processOrientation;
    }

    public Rect getViewport() {
        return this.viewport;
    }
}
