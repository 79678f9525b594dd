package app.camera.strategy.imageconfig.store;

import app.imageconfig.AbstractConfigStore;
import remote.app.config.ConfigEntry;

import java.util.Map;

/** Which camera API the strategy opens, from the entries "camera2_<camera>-<tag>" (with fallback). */
public class CameraInfoStore extends AbstractConfigStore {

    public CameraInfoStore(Map<String, ConfigEntry> configMap) {
        super("camera_info_", configMap);
    }

    /** Null when the configuration says nothing. */
    public Boolean isOpenCamera2(String secondPart, String firstPart) {
        return getBooleanWithFallback("camera2", secondPart, firstPart);
    }
}
