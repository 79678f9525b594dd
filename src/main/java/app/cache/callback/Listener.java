/*
 * Empty marker interface whose instances CacheManager stores under hashed keys.
 */
package app.cache.callback;

public interface Listener {
}
