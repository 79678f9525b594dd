/*
 * Declares error, warning and message callbacks for frame data on a type that is both an
 * OutputNode and a CameraFeature. The frame input may be null in each of them.
 */
package media.camera.listener;

import androidx.annotation.Nullable;

import media.input.image.ImageInput;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;
import graph.nodes.OutputNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface ErrorListener extends OutputNode, CameraFeature {
    void onFrameDataError(@Nullable ImageInput frameData, FrameResult message);

    void onFrameDataWarning(@Nullable ImageInput frameData, BitmapResult message);

    void onFrameDataMessage(@Nullable ImageInput frameData, String key, String msg);
}
