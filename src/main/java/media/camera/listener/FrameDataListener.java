/*
 * Declares error, warning and message callbacks about frame data, each given the ImageInput.
 * Unlike ErrorListener, no parameter here is annotated nullable.
 */
package media.camera.listener;

import media.input.image.ImageInput;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface FrameDataListener extends CameraFeature {
    void onFrameDataError(ImageInput frameData, FrameResult message);

    void onFrameDataWarning(ImageInput frameData, BitmapResult message);

    void onFrameDataMessage(ImageInput frameData, String key, String msg);
}
