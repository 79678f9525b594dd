/*
 * Callbacks for a capture: start, a frame with picture options, stop, error.
 */
package app.camera.listener2;

import camera.params.PictureOptions;

public interface CameraCallback {

    void onCaptureStart();

    void onFrameReady(PictureOptions pictureOptions);

    void onCaptureStop();

    void onCaptureError();

}
