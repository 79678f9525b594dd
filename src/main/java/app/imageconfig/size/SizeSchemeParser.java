package app.imageconfig.size;

import app.imageconfig.CacheListener;
import app.imageconfig.SizeValue;
import remote.app.config.ConfigEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the size scheme of the camera strategy from the remote config's entries, and the defaults
 * that the remote config starts from.
 */
public final class SizeSchemeParser {

    private SizeSchemeParser() {
    }

    /** The entries as they are; the stores read them by their keys ("gpu_tDef-sDef", ...). */
    public static SizeValue parse(Map<String, ConfigEntry> entries, CacheListener listener) {
        SizeValue value = new SizeValue();
        if (entries != null) {
            value.configMap.putAll(entries);
        }
        value.listener = listener;
        return value;
    }

    /** The switch of the strategy's statistics for the default camera and strategy tag. */
    public static Map<String, Object> buildDefaults(boolean statisticsEnabled) {
        Map<String, Object> defaults = new HashMap<>(4);
        defaults.put(new SizeValue().buildKey("statistics", null, null), statisticsEnabled);
        return defaults;
    }
}
