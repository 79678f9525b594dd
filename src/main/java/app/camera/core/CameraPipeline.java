/*
 * Holds a RenderPipelineSetup built from the listeners, factory and two flags and exposes two of
 * its members so CameraController can add them as nodes; activeSource is the camera control that
 * bindSource keeps current.
 */
package app.camera.core;

import app.camera.preview.CameraListeners;
import app.camera.encode.AudioProcessor;
import app.camera.encode.VideoRecorder;
import app.camera.control.CameraControl;

public class CameraPipeline {
    public RenderPipelineSetup core;
    public CameraControl activeSource;

    public CameraPipeline(CameraListeners listeners, FeatureFactory2 factory, boolean isEnableDisplay, boolean isEnableDetect) {
        this.core = new RenderPipelineSetup(listeners, factory, isEnableDisplay, isEnableDetect);
    }

    public AudioProcessor getAudioProcessor() {
        return core.renderConfig;
    }

    public VideoRecorder getDetectorConfig() {
        return core.renderer;
    }

    public void setActiveSource(CameraControl source) {
        this.activeSource = source;
    }
}
