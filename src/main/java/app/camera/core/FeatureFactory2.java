/*
 * Each factory method constructs a class from an optional library inside a try block that catches
 * any Throwable. When construction fails, it logs a warning naming that class and returns null.
 * Callers must null-check every result, as CameraController does for the exposure controller.
 */
package app.camera.core;

import camera.feature.ComponentHost;
import app.camera.encode.VideoRecorder;
import app.camera.encode.buffer.FrameMarker;
import app.camera.util2.CameraLog;
import app.input.source.SourceConfig;
import app.camera.config.HubOptions;

import com.renvozo.library.media.arcore.renderarch.arch.input.source.ArCoreSourceFactory;
import com.renvozo.library.media.camera.component.videorecorder.MTVideoRecorderSoftware;
import com.renvozo.library.media.camera.component.videorecorder.audio.AudioTempoFactoryImpl;
import com.renvozo.library.media.camera.exposure.MTExposureFilterControllerImpl;

@Deprecated
public class FeatureFactory2 {

    /**
     * Returns null when the ArCore factory cannot be constructed.
     */
    public final SourceConfig createArCoreSource(HubOptions config) {
        try {
            return new ArCoreSourceFactory(config);
        } catch (Throwable ce) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/arcore/renderarch/arch/input/source/ArCoreSourceFactory");
        }
        return null;
    }

    public ComponentHost createExposureController() {
        ComponentHost component = null;
        try {
            component = new MTExposureFilterControllerImpl();
        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/exposure/MTExposureFilterControllerImpl");
        }
        return component;
    }

    /**
     * 音轨
     */
    public FrameMarker createAudioTempo() {
        FrameMarker tempo = null;
        try {
            tempo = new AudioTempoFactoryImpl();

        } catch (Throwable e) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/component/videorecorder/audio/AudioTempoFactoryImpl");
        }
        return tempo;
    }

    public final VideoRecorder.Builder createRecorder() {
        MTVideoRecorderSoftware.Builder builder = null;
        try {
            builder = new MTVideoRecorderSoftware.Builder();
        } catch (Throwable ce) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/component/videorecorder/MTVideoRecorderSoftware$Builder");
        }
        return builder;
    }


    /**
     * Null here means either that recording is disabled or that the recorder builder could not be
     * created, so callers cannot tell the two cases apart.
     */
    public VideoRecorder.Builder createRecorderIfEnabled(boolean isRecordEnabled) {
        return isRecordEnabled ? this.createRecorder() : null;
    }
}
