package app.imageconfig.size;

import app.imageconfig.AbstractConfigStore;
import app.imageconfig.AspectRatio;
import app.imageconfig.PictureRatioValue;
import app.imageconfig.SizeConfigValue;
import remote.app.config.ConfigEntry;

import java.util.Map;

/**
 * The picture size scheme, per ratio: the picture ratio to use ("pictureRatio_<camera>-<tag>-16-9"
 * = "w-h-fullScreen") and the picture size ("pictureSize_<camera>-<tag>-4-3" = "w-h-mode").
 */
public class SizeScheme extends AbstractConfigStore {

    public SizeScheme(Map<String, ConfigEntry> configMap) {
        super("picture_size_", configMap);
    }

    public Map<AspectRatio, PictureRatioValue> getPictureRatioMap(String secondPart, String firstPart) {
        return getRatioMapWithFallback("pictureRatio", secondPart, firstPart);
    }

    public Map<AspectRatio, SizeConfigValue> getPictureSizeMap(String secondPart, String firstPart) {
        return getRatioSizeMapWithFallback("pictureSize", secondPart, firstPart);
    }
}
