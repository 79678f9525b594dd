package app.camera.strategy.imageconfig.store;

import app.imageconfig.AbstractConfigStore;
import app.imageconfig.size.SizeScheme;
import remote.app.config.ConfigEntry;

import java.util.Map;

/**
 * The camera's feature switches ("camera1_<camera>-<tag>": legacy camera API) and the preview and
 * picture size stores over the same entries.
 */
public class FeatureSwitchStore extends AbstractConfigStore {

    public FeatureSwitchStore(Map<String, ConfigEntry> configMap) {
        super("camera_feature_", configMap);
    }

    public Boolean isLegacyModeEnabled(String secondPart, String firstPart) {
        return getBooleanWithFallback("camera1", secondPart, firstPart);
    }

    public SizeConfigStore getPreviewSizeStore() {
        return new SizeConfigStore(configMap);
    }

    public SizeScheme getPictureSizeStore() {
        return new SizeScheme(configMap);
    }
}
