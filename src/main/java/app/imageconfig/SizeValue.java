package app.imageconfig;

import app.camera.strategy.imageconfig.store.CameraInfoStore;
import app.camera.strategy.imageconfig.store.FeatureSwitchStore;
import app.camera.strategy.imageconfig.store.FeatureSwitches;

/**
 * The strategy settings of the remote configuration, read from one map of entries; the stores of
 * the single features read the same entries.
 */
public class SizeValue extends AbstractConfigStore {

    public GpuDetector detector;
    public CameraInfoStore cameraInfo;
    public FeatureSwitchStore cameraFeatures;

    public SizeValue() {
        super("size_");
    }

    public GpuDetector getDetector() {
        if (detector == null) {
            detector = new GpuDetector(configMap);
        }
        return detector;
    }

    /** Builds the camera stores over these entries; the strategy adapter calls it before reading them. */
    public void prepare() {
        cameraInfo = new CameraInfoStore(configMap);
        cameraFeatures = new FeatureSwitchStore(configMap);
    }

    public CameraInfoStore getCameraInfo() {
        return cameraInfo;
    }

    public FeatureSwitchStore getCameraFeatures() {
        return cameraFeatures;
    }

    public FeatureSwitches getFeatureSwitches() {
        return new FeatureSwitches(configMap);
    }
}
