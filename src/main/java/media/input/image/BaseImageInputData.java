/*
 * Holds the shared state of an image input: its size and sample size, a validity flag, a reuse
 * flag, and optional attached data such as an InputInfo, a PictureOptions transform, an EXIF
 * orientation and detection results. Subclasses supply the pixel access methods of ImageInput, and
 * this class answers the getters. setInfo and setTransform store fresh copies instead of the
 * caller's objects, and release only clears the validity flag.
 */
package media.input.image;

import androidx.annotation.Nullable;

import app.camera.util2.CameraLog;
import camera.params.PictureOptions;
import render.source.SourceMeta;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import media.input.image.detect.DetectInfo;

public abstract class BaseImageInputData implements ImageInput {

    /**
     * Starts true and is set false by release; subclasses may add further checks in isValid.
     */
    public boolean valid;
    public final boolean reusable;
    public final ImageSize size;

    public PictureOptions transform;

    public InputInfo info;

    public int exifOrientation;

    public DetectInfo detectInfo;

    public BaseImageInputData(int width, int height, int sampleSize, boolean reusable) {
        this.size = new ImageSize(width, height, sampleSize);
        this.valid = true;
        this.reusable = reusable;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public InputInfo getInfo() {
        return info;
    }

    @Override
    public int getSampleSize() {
        return size.sampleSize;
    }

    @Override
    public int getExifOrientation() {
        return exifOrientation;
    }

    @Override
    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    @Override
    public void setDetectInfo(DetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    @Override
    public PictureOptions getTransform() {
        return transform;
    }

    @Nullable
    @Override
    public ByteFrame getTextureData() {
        if(info == null) {
            return null;
        }
        return info.textureData;
    }

    @Override
    public void setInfo(InputInfo info) {
        if(info == null) {
            return;
        }
        // A new InputInfo is built, so later reassignments of fields on the caller's object do not
        // reach this input; the image, texture and bitmap objects themselves are shared. A null
        // argument keeps the previous info.
        this.info = new InputInfo();
        this.info.imageData = info.imageData;
        this.info.textureData = info.textureData;
        this.info.bitmapData = info.bitmapData;
    }

    @Override
    public void setTransform(PictureOptions transform) {
        if(transform == null) {
            return;
        }
        // Copies rotation, aspectRatio and backFacing into a new PictureOptions; a null argument
        // keeps the current transform.
        this.transform = new PictureOptions();
        this.transform.rotation = transform.rotation;
        this.transform.aspectRatio = transform.aspectRatio;
        this.transform.backFacing = transform.backFacing;
    }

    @Nullable
    @Override
    public ByteImage getImageData() {
        if(info == null) {
            return null;
        }
        return info.imageData;
    }

    @Override
    public boolean isReusable() {
        return reusable;
    }

    @Override
    public int getIdentity() {
        // Uses hashCode, which neither this class nor BitmapImageInputData overrides, so the value
        // is the object's identity hash.
        return hashCode();
    }

    @Override
    public void release() {
        // A second release only logs; either way the flag ends false and no memory is freed here.
        if(!valid) {
            if (CameraLog.isEnabled())
                CameraLog.logInfo("MTBaseImageInputData", "recall releaseImageSourceData");
        }

        // 不实际释放内存，只置标志位
        valid = false;
    }

    //====================================== info ======================================//
    @Override
    public int getHeight() {
        return size.height;
    }

    @Override
    public int getWidth() {
        return size.width;
    }

    @Nullable
    @Override
    public SourceMeta getBitmapData() {
        if(info == null) {
            return null;
        }
        return info.bitmapData;
    }

    //====================================== inner class ======================================//
    public static class ImageSize {
        public int width;
        public int height;
        public int sampleSize;

        public ImageSize(int w, int h, int sampleSize) {
            this.width = w;
            this.height = h;
            this.sampleSize = sampleSize;
        }
    }


    public static class InputInfo {

        public ByteImage imageData;

        public ByteFrame textureData;

        public SourceMeta bitmapData;
    }
}
