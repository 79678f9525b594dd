/*
 * Looks up map values with a caller-supplied predicate, falling back to a default key. For
 * AspectRatio maps it derives that default from the first key. The primary and fallback keys come
 * from DefaultKeys and are what subclasses pass to size-scheme lookups.
 */
package app.camera.strategy;

import app.imageconfig.AspectRatio;
import app.imageconfig.DefaultKeys;
import app.imageconfig.SizeConfigValue;

import java.util.Map;

public class ConfigLookup {
    public String primaryKey = DefaultKeys.getSecondDefault();
    public String fallbackKey = DefaultKeys.getFirstDefault();

    /**
     * Returns the value of the first matching key in the map's iteration order, so with several
     * matches the winner depends on that order. Otherwise it returns the value under defaultKey,
     * or null when the map is null or empty or that key is absent.
     */
    public <K,V> V findMatching(Map<K, V> map, K defaultKey, Matcher2<K> matcher) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();
            if (matcher.matches(key)) {
                return entry.getValue();
            }
        }
        V defaultValue = map.get(defaultKey);
        if (defaultValue != null) {
            return defaultValue;
        }
        return null;
    }

    public SizeConfigValue findFirstMatch(Map<AspectRatio, SizeConfigValue> map, Matcher2<AspectRatio> matcher) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The first key in iteration order supplies the ratio parts for the fallback key, created
        // with default size.
        AspectRatio firstRatio = map.keySet().iterator().next();
        AspectRatio fallbackRatio = AspectRatio.createWithDefaultSize(
                firstRatio.getFirstPart(), firstRatio.getSecondPart());
        return findMatching(map, fallbackRatio, matcher);
    }

    public String getFallbackKey() {
        return fallbackKey;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public interface Matcher2<T> {
        boolean matches(T t);
    }
}
