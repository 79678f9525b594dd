/*
 * Holds one image's color-correction inputs: its RGBA pixels, exif orientation and face detection
 * result.
 */
package app.camera.image;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import g.p.g.p.t.buffer.state.ByteImage;

public class ColorThiefData {
    public ByteImage lastFrameRgba;
    public int exifOrientation;
    public MTFaceResult faceResult;
}
