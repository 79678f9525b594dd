/*
 * Stores remote config entries in a string-keyed map and reads them either as typed values or as
 * parsed maps. Single reads (getBoolean, getLong) catch any failure, log it under the store's tag
 * and return null. The WithFallback readers build a composite key from a prefix and two parts. If
 * that finds nothing, they retry with the first part replaced by its default, then with the second
 * part replaced as well, and stop at the first non-null or non-empty result. The parse methods
 * scan every entry whose key starts with the prefix, split both the key and the value on '-', and
 * build typed key/value pairs from the pieces.
 */
package app.imageconfig;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.log.Logger;
import remote.app.config.ConfigEntry;

import java.util.HashMap;
import java.util.Map;

import static app.imageconfig.DefaultKeys.getFirstDefault;
import static app.imageconfig.DefaultKeys.getSecondDefault;
import static app.imageconfig.DefaultKeys.isFirstDefault;
import static app.imageconfig.DefaultKeys.isSecondDefault;

/**
 * <p>
 * ImageConfig抽象类
 */
public abstract class AbstractConfigStore {
    /**
     * Backing entries for every read; the one-argument constructor supplies an empty HashMap,
     * while the others store the caller's map reference.
     */
    public Map<String, ConfigEntry> configMap;
    /**
     * Null unless given to the three-argument constructor or assigned later; only lookup consults
     * it.
     */
    public CacheListener listener;

    public final String tag;

    /**
     * Starts with an empty map and no listener, so reads return null or empty maps until entries
     * are added.
     */
    public AbstractConfigStore(String tag) {
        this(tag, new HashMap<String, ConfigEntry>(16));
    }

    /**
     * Hands the key and the whole map to the listener and returns its result; with no listener it
     * returns null without reading configMap.
     */
    public Object lookup(String key) {
        if (listener != null) {
            return listener.onCacheMiss(key, configMap);
        }
        return null;
    }

    public AbstractConfigStore(String tag, Map<String, ConfigEntry> configMap) {
        this.tag = tag;
        this.configMap = configMap;
    }

    public AbstractConfigStore(String tag, Map<String, ConfigEntry> configMap, CacheListener l) {
        this.tag = tag;
        this.configMap = configMap;
        this.listener = l;
    }

    /**
     * Joins the parts as prefix_second-first, with a default for any empty or null part; e.g.
     * prefix img, second a and a null first part give img_a-sDef.
     */
    public final String buildKey(String prefix, String secondPart, String firstPart) {
        String secondKey = TextUtils.isEmpty(secondPart) ? getSecondDefault() : secondPart;
        String firstKey = TextUtils.isEmpty(firstPart) ? getFirstDefault() : firstPart;
        return prefix + String.format("_%s-%s", secondKey, firstKey);
    }

    /**
     * Returns null both when the key is absent and when the entry cannot be read as a boolean; a
     * failure is logged together with the key.
     */
    public Boolean getBoolean(String key) {
        try {
            ConfigEntry entry = configMap.get(key);
            return entry != null ? entry.getBoolean() : null;
        } catch (Exception e) {
            Logger.error(getTag(), key, e);
            return null;
        }
    }

    /**
     * Makes up to three lookups: e.g. (img, a, b) tries img_a-b, then img_a-sDef, then
     * img_tDef-sDef, and skips any retry whose part is already the default.
     */
    @Nullable
    public Boolean getBooleanWithFallback(String prefix, String secondPart, String firstPart) {
        Boolean result = getBoolean(buildKey(prefix, secondPart, firstPart));
        if (result == null) {
            if (!isFirstDefault(firstPart)) {
                firstPart = getFirstDefault();
                result = getBoolean(buildKey(prefix, secondPart, firstPart));
            }
            // firstPart keeps its replaced default here, so the last attempt uses both defaults
            // rather than the caller's first part.
            if (result == null && !isSecondDefault(secondPart)) {
                secondPart = getSecondDefault();
                result = getBoolean(buildKey(prefix, secondPart, firstPart));
            }
        }
        return result;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Same contract as getBoolean: a missing entry and a read failure both yield null.
     */
    public Long getLong(String key) {
        try {
            ConfigEntry entry = configMap.get(key);
            return entry != null ? entry.getLong() : null;
        } catch (Exception e) {
            Logger.error(getTag(), key, e);
            return null;
        }
    }

    @Nullable
    public Long getLongWithFallback(String prefix, String secondPart, String firstPart) {
        Long result = getLong(buildKey(prefix, secondPart, firstPart));
        if (result == null) {
            if (!isFirstDefault(firstPart)) {
                firstPart = getFirstDefault();
                result = getLong(buildKey(prefix, secondPart, firstPart));
            }
            if (result == null && !isSecondDefault(secondPart)) {
                secondPart = getSecondDefault();
                result = getLong(buildKey(prefix, secondPart, firstPart));
            }
        }
        return result;
    }

    /**
     * Scans this store's own map; the result is a new map, empty rather than null when nothing
     * matches.
     */
    public final Map<SimpleKey, SizeConfigValue> getSizeMapByPrefix(String prefix) {
        return parseSizeMap(prefix, configMap);
    }

    public Map<SimpleKey, SizeConfigValue> getSizeMapWithFallback(String prefix, String secondPart, String firstPart) {
        // The built key serves as a prefix, so every entry starting with, e.g., img_a-b is
        // collected; an empty map triggers the fallback just as null does.
        Map<SimpleKey, SizeConfigValue> result = getSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
        if (result == null || result.isEmpty()) {
            if (!isFirstDefault(firstPart)) {
                firstPart = getFirstDefault();
                result = getSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
            if ((result == null || result.isEmpty()) && !isSecondDefault(secondPart)) {
                secondPart = getSecondDefault();
                result = getSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
        }
        return result;
    }

    /**
     * Keys need a segment after the last underscore with at least four dash-separated parts, and
     * values need the form width-height. E.g. key img_a-b-16-9 with value 100-200 maps
     * SimpleKey(a, b) to a 100 by 200 size, ignoring the last two key parts.
     */
    public final Map<SimpleKey, SizeConfigValue> parseSizeMap(String prefix, Map<String, ConfigEntry> map) {
        Map<SimpleKey, SizeConfigValue> sizeMap = new HashMap<>(16);
        try {
            for (Map.Entry<String, ConfigEntry> item : map.entrySet()) {
                // Per-entry catch: a non-numeric value, a short value or a null entry is logged
                // and skipped, and the scan goes on.
                try {
                    String key = item.getKey();
                    if (key.startsWith(prefix)) {
                        String[] keys = key.split("_");
                        // A key with no underscore splits into one part and is skipped with a
                        // warning.
                        if (keys.length < 2) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        // values first holds the key's parts, then is reused below for the entry
                        // value's parts.
                        String[] values = keys[keys.length - 1].split("-");
                        if (values.length < 4) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        SimpleKey sizeKey = new SimpleKey(values[0], values[1]);
                        String value = item.getValue().getString();
                        values = value.split("-");
                        // Entries whose first two parts match produce equal keys, so the one met
                        // later in the map's iteration order replaces the earlier one.
                        sizeMap.put(sizeKey, new SizeConfigValue(Integer.parseInt(values[0]), Integer.parseInt(values[1])));
                    }
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                }
            }
        } catch (Exception e) {
            Logger.error(getTag(), e);
        }
        return sizeMap;
    }

    public final Map<AspectRatio, PictureRatioValue> getRatioMapByPrefix(String prefix) {
        return parseRatioMap(prefix, configMap);
    }

    /**
     * Same fallback order as getSizeMapWithFallback, applied to the ratio map.
     */
    public Map<AspectRatio, PictureRatioValue> getRatioMapWithFallback(String prefix, String secondPart, String firstPart) {
        Map<AspectRatio, PictureRatioValue> result = getRatioMapByPrefix(buildKey(prefix, secondPart, firstPart));
        if (result == null || result.isEmpty()) {
            if (!isFirstDefault(firstPart)) {
                firstPart = getFirstDefault();
                result = getRatioMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
            if ((result == null || result.isEmpty()) && !isSecondDefault(secondPart)) {
                secondPart = getSecondDefault();
                result = getRatioMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
        }
        return result;
    }

    /**
     * Works like parseSizeMap, but all four key parts form an AspectRatio and the value reads
     * width-height-flag. E.g. img_a-b-16-9 with 1080-1920-true maps AspectRatio(a, b, 16, 9) to a
     * value flagged true.
     */
    public final Map<AspectRatio, PictureRatioValue> parseRatioMap(String prefix, Map<String, ConfigEntry> map) {
        Map<AspectRatio, PictureRatioValue> sizeMap = new HashMap<>(16);
        try {
            for (Map.Entry<String, ConfigEntry> item : map.entrySet()) {
                try {
                    String key = item.getKey();
                    if (key.startsWith(prefix)) {
                        String[] keys = key.split("_");
                        if (keys.length < 2) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        String[] values = keys[keys.length - 1].split("-");
                        if (values.length < 4) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        // Non-numeric third or fourth key parts throw, and the catch below drops
                        // that entry.
                        AspectRatio ratioKey = new AspectRatio(values[0], values[1], Integer.parseInt(values[2]), Integer.parseInt(values[3]));

                        String value = item.getValue().getString();
                        values = value.split("-");
                        // Any third value part other than true, ignoring case, gives false; a
                        // missing third part throws and the entry is skipped.
                        sizeMap.put(ratioKey, new PictureRatioValue(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Boolean.parseBoolean(values[2])));
                    }
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                }
            }
        } catch (Exception e) {
            Logger.error(getTag(), e);
        }
        return sizeMap;
    }

    public final Map<AspectRatio, SizeConfigValue> getRatioSizeMapByPrefix(String prefix) {
        return parseRatioSizeMap(prefix, configMap);
    }

    public Map<AspectRatio, SizeConfigValue> getRatioSizeMapWithFallback(String prefix, String secondPart, String firstPart) {
        Map<AspectRatio, SizeConfigValue> result = getRatioSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
        if (result == null || result.isEmpty()) {
            if (!isFirstDefault(firstPart)) {
                firstPart = getFirstDefault();
                result = getRatioSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
            if ((result == null || result.isEmpty()) && !isSecondDefault(secondPart)) {
                secondPart = getSecondDefault();
                result = getRatioSizeMapByPrefix(buildKey(prefix, secondPart, firstPart));
            }
        }
        return result;
    }

    /**
     * Uses the same key parsing as parseRatioMap, but the value holds three integers,
     * width-height-mode. E.g. 720-1280-1 gives a 720 by 1280 size in mode 1, which matchesSize
     * checks by width alone.
     */
    public final Map<AspectRatio, SizeConfigValue> parseRatioSizeMap(String prefix, Map<String, ConfigEntry> map) {
        Map<AspectRatio, SizeConfigValue> sizeMap = new HashMap<>(16);
        try {
            for (Map.Entry<String, ConfigEntry> item : map.entrySet()) {
                try {
                    String key = item.getKey();
                    if (key.startsWith(prefix)) {
                        String[] keys = key.split("_");
                        if (keys.length < 2) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        String[] values = keys[keys.length - 1].split("-");
                        if (values.length < 4) {
                            Logger.warn(getTag(), "parse format error! key:" + key);
                            continue;
                        }
                        AspectRatio ratioKey = new AspectRatio(values[0], values[1], Integer.parseInt(values[2]), Integer.parseInt(values[3]));

                        String value = item.getValue().getString();
                        values = value.split("-");
                        sizeMap.put(ratioKey, new SizeConfigValue(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2])));
                    }
                } catch (Exception e) {
                    Logger.error(getTag(), e);
                }
            }
        } catch (Exception e) {
            Logger.error(getTag(), e);
        }
        return sizeMap;
    }
}
