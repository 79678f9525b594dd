/*
 * Contract for an image source fed into rendering: size queries, conversion to scaled or full
 * ByteImage data, upload into a GL texture, a validity and release lifecycle, and attached
 * metadata such as InputInfo, transform, EXIF orientation and detection results.
 */
package media.input.image;

import androidx.annotation.Nullable;

import camera.params.PictureOptions;
import render.source.SourceMeta;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import media.input.image.detect.DetectInfo;

public interface ImageInput {

    /**
     * May return null when scaling fails, as BitmapImageInputData does.
     */
    ByteImage scaleTo(int targetWidth, int targetHeight);

    int getWidth();

    int getHeight();

    void release();

    boolean isValid();

    boolean uploadToTexture(int textureId, int textureWidth, int textureHeight);

    ByteImage toImageData();

    int getIdentity();

    boolean isReusable();

    @Nullable
    ByteImage getImageData();

    void setInfo(BaseImageInputData.InputInfo inputInfo);

    @Nullable
    SourceMeta getBitmapData();

    BaseImageInputData.InputInfo getInfo();

    int getSampleSize();

    PictureOptions getTransform();

    void setTransform(PictureOptions transform);

    @Nullable
    ByteFrame getTextureData();

    int getExifOrientation();

    @Nullable
    DetectInfo getDetectInfo();

    void setDetectInfo(DetectInfo detectInfo);
}
