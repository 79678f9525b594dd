/*
 * Default miss handler; onCacheMiss always throws NullPointerException, so lookup needs a subclass
 * that overrides it.
 */
package app.imageconfig;

import remote.app.config.ConfigEntry;

import java.util.Map;

public class CacheListener {
    public Object onCacheMiss(String key, Map<String, ConfigEntry> map) {
        throw new NullPointerException();

    }

}
