/*
 * Reads the preview size rules from the shared configuration map, passing the "preview_size_"
 * prefix to the inherited lookups. Each getter passes a fixed entry name and the caller's camera
 * and tag parts to an inherited fallback lookup.
 */
package app.camera.strategy.imageconfig.store;

import app.imageconfig.AbstractConfigStore;
import app.imageconfig.AspectRatio;
import app.imageconfig.SimpleKey;
import app.imageconfig.SizeConfigValue;
import remote.app.config.ConfigEntry;

import java.util.Map;

/**
 * The preview size scheme: the default preview size ("previewSize_<camera>-<tag>-w-h" = "w-h"),
 * and per ratio the forced size and the two size caps ("..._<camera>-<tag>-16-9" = "w-h-mode").
 */
public class SizeConfigStore extends AbstractConfigStore {

    public SizeConfigStore(Map<String, ConfigEntry> configMap) {
        super("preview_size_", configMap);
    }

    /**
     * Keyed by SimpleKey rather than AspectRatio, because default-size entries end in a width and
     * height, not a ratio.
     */
    public Map<SimpleKey, SizeConfigValue> getPreviewSizeMap(String secondPart, String firstPart) {
        return getSizeMapWithFallback("previewSize", secondPart, firstPart);
    }

    /**
     * The three ratio maps share one lookup and differ only in entry name.
     */
    public Map<AspectRatio, SizeConfigValue> getForcedSizeMap(String secondPart, String firstPart) {
        return getRatioSizeMapWithFallback("forcedPreviewSize", secondPart, firstPart);
    }

    public Map<AspectRatio, SizeConfigValue> getDefinedMaxSizeMap(String secondPart, String firstPart) {
        return getRatioSizeMapWithFallback("definedMaxPreviewSize", secondPart, firstPart);
    }

    public Map<AspectRatio, SizeConfigValue> getMaxSizeMap(String secondPart, String firstPart) {
        return getRatioSizeMapWithFallback("maxPreviewSize", secondPart, firstPart);
    }
}
