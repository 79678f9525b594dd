/*
 * Builds a PinchZoomer from the pinch-zoom listener in the given CameraListeners, passing true as
 * its second argument, and keeps it in the pipeline field.
 */
package app.camera.core;

import androidx.annotation.NonNull;

import app.camera.preview.CameraListeners;
import camera.feature.PinchZoomer;

public class PipelineHolder {
    public PinchZoomer pipeline;

    public PipelineHolder(@NonNull CameraListeners config) {
        this.pipeline = new PinchZoomer(config.getPinchZoomListener(), true);
    }
}
