/*
 * Holds the preview geometry for one image: the input and preview sizes, a crop rect in the range
 * 0 to 1, and the output size, texture crop and render rect derived from them. updateCrop turns a
 * crop with zero width or height into the full frame, then computeCrop applies it. When not
 * flipped, the output stays at the full preview size and the crop becomes the render rect. When
 * flipped, the output is cut to the crop and the texture is offset, with the full render rect. For
 * example, with a 1000x800 preview and crop (0.1, 0.2, 0.6, 0.7) flipped, the output is 500x400
 * with offsets -100 and -240.
 */
package app.image.source.render;

import android.graphics.Rect;
import android.graphics.RectF;

import app.camera.util2.CameraLog;
import camera.params.CameraSize;
import render.engine.CropInfo;
import render.engine.EngineConstants;

public class PreviewInfo {
    public final CropInfo textureCrop;
    public final RectF renderRect;
    public final CameraSize inputSize;
    public final CameraSize previewSize;
    /**
     * Normalized crop, starting as the whole frame.
     */
    public final RectF cropRect;
    public final Rect previewRect;
    public float[] transformMatrix;
    public boolean flipped;
    public int width;
    public int height;
    public int orientation;

    public PreviewInfo() {

        this.textureCrop = new CropInfo();
        this.cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        this.previewSize = new CameraSize();
        this.inputSize = new CameraSize();
        // Default orientation of 90, which is copied into each frame's process orientation.
        this.orientation = 90;
        this.transformMatrix = EngineConstants.IDENTITY_MATRIX;
        this.flipped = false;
        this.previewRect = new Rect();
        this.renderRect = new RectF();
    }

    public RectF getRenderRect() {
        return this.renderRect;
    }

    public void setInputSize(int width, int height) {
        this.inputSize.width = width;
        this.inputSize.height = height;
    }

    public final void computeCrop(CameraSize previewSizeClamped, RectF cropRectClamped) {
        int oldWidth = previewSizeClamped.width;
        int oldHeight = previewSizeClamped.height;

        float l = cropRectClamped.left;
        float r = cropRectClamped.right;
        float t = cropRectClamped.top;
        float b = cropRectClamped.bottom;
        if (!this.flipped) {
            this.width = oldWidth;
            this.height = oldHeight;
            this.textureCrop.offsetX = 0;
            this.textureCrop.offsetY = 0;
            this.renderRect.set(l, t, r, b);
        } else {
            // The offsets shift the full-size texture so the crop lands at the origin. offsetY
            // uses the distance from the crop's bottom to 1, not its top.
            this.width = Math.round(oldWidth * (r - l));
            this.height = Math.round(oldHeight * (b - t));
            this.textureCrop.offsetX = -Math.round(oldWidth * l);
            this.textureCrop.offsetY = -Math.round(oldHeight * (1.0F - b));
            this.renderRect.set(0.0F, 0.0F, 1.0F, 1.0F);
        }

        // In both branches the texture crop keeps the full preview size.
        this.textureCrop.width = oldWidth;
        this.textureCrop.height = oldHeight;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPreviewSize(int width, int height) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraPreviewInfoManager", "setPreviewTextureSize width:" + width + " height:" + height);
        }

        this.previewSize.width = width;
        this.previewSize.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public Rect getPreviewRect() {
        return this.previewRect;
    }

    public float[] getTransformMatrix() {
        return this.transformMatrix;
    }

    public CropInfo getCropInfo() {
        return this.textureCrop;
    }

    public CameraSize getInputSize() {
        return this.inputSize;
    }

    public CameraSize getPreviewSize() {
        return this.previewSize;
    }

    public RectF getCropRect() {
        return this.cropRect;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void updateCrop() {
        // Only an exact zero width or height is reset. Other crop values pass through unchanged.
        if (this.cropRect.width() == 0.0F || this.cropRect.height() == 0.0F) {
            this.cropRect.left = 0.0F;
            this.cropRect.right = 1.0F;
            this.cropRect.top = 0.0F;
            this.cropRect.bottom = 1.0F;
        }

        RectF crop = this.getCropRect();
        this.computeCrop(this.getPreviewSize(), crop);
    }
}
