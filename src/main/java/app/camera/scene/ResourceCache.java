/*
 * A lazily created singleton map of shared objects keyed by name. Lookups succeed only when the
 * given bundle also carries the key.
 */
package app.camera.scene;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {
    public static volatile ResourceCache instance = null;

    public final Map<String, Object> resources = new HashMap<>(4);

    public static ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    /**
     * The cast is unchecked, so asking for the wrong T fails with a ClassCastException where the
     * caller assigns the result.
     */
    public <T> T getResource(String commonResource, Bundle b) {
        T result = null;
        if (b.containsKey(commonResource)) {
            result = (T) resources.get(commonResource);
        }
        return result;
    }

    public void removeResource(String commonResource) {
        resources.remove(commonResource);
    }

}
