/*
 * Process-wide registry that keeps listeners and dispatch handlers in two concurrent maps keyed by
 * hashed strings, reached through a lazily created single instance. Listener keys are normalized
 * before hashing while handler keys are hashed raw, so the same input string may give different
 * keys in the two maps.
 */
package app.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.cache.callback.Listener;
import dispatch.core.DispatchHandler;
import dispatch.core.util.KeyUtils;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    @SuppressLint("StaticFieldLeak")
    public static volatile CacheManager instance;
    public final ConcurrentHashMap<String, Listener> listeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, DispatchHandler> handlers = new ConcurrentHashMap<String, DispatchHandler>();

    public CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public synchronized void registerListener(String key, Listener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            // Empty keys and null listeners are ignored, and a repeated key replaces the earlier
            // listener.
            key = KeyUtils.hash(KeyUtils.normalize(key));
            listeners.put(key, listener);
        }
    }

    public synchronized void registerHandler(String userId, DispatchHandler handler) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String key = KeyUtils.hash(userId);
        handlers.put(key, handler);
    }

    public synchronized void unregisterHandler(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String key = KeyUtils.hash(userId);
        handlers.remove(key);
    }
}
