/*
 * Builds the audio processor and the video recorder from the listeners in CameraListeners. The
 * recorder comes from the factory when it supplies one, and otherwise a hardware recorder is used.
 * The recorder is created without auto-start, receives frame data through the frame-data listener,
 * and is given the audio processor. A hardware recorder starts in the paused state given by
 * alives.
 */
package app.camera.core;

import androidx.annotation.NonNull;

import app.camera.encode.AudioProcessor;
import app.camera.encode.HardwareVideoRecorder;
import app.camera.encode.VideoRecorder;
import app.camera.preview.CameraListeners;

public class RenderPipelineSetup {
    public CameraListeners pipelineConfig;
    public AudioProcessor renderConfig;
    public VideoRecorder renderer;
    public CapabilityChecker bufferPool;

    public RenderPipelineSetup(@NonNull CameraListeners config, FeatureFactory2 factory, boolean devtype, boolean alives) {
        this.pipelineConfig = config;
        this.bufferPool = new CapabilityChecker();
        AudioProcessor.Builder builder = new AudioProcessor.Builder();
        builder.setPermissionCallback(this.pipelineConfig.getAudioPermissionDeniedListener());
        builder.addAudioListener(this.pipelineConfig.getAudioRecordListener());
        this.renderConfig = builder.build();
        // When devtype is set, isSupported is called on the new checker and its result is not
        // kept.
        if (devtype) {
            bufferPool.isSupported();
        }
        // The factory decides from devtype whether to supply a recorder builder. When it returns
        // null, a hardware recorder builder is used.
        VideoRecorder.Builder pipeline = factory.createRecorderIfEnabled(devtype);
        if (pipeline == null) {
            pipeline = new HardwareVideoRecorder.Builder();
        }
        // Auto-start is turned off, so recording waits for an explicit start.
        pipeline.setAutoStart(false);
        pipeline.setCallback(pipelineConfig.getFrameDataListener());
        this.renderer = pipeline.build();
        // The same audio processor built above is attached to whichever recorder was created.
        renderer.setAudioProcessor(this.renderConfig);
        if (renderer instanceof HardwareVideoRecorder) {
            ((HardwareVideoRecorder) renderer).setPaused(alives);
        }
        factory.createAudioTempo();
    }
}
