package dispatch.core;

/**
 * Registered with CacheManager under a played url by the player that plays it, while it plays;
 * the proxy's errors for that url concern it.
 */
public interface DispatchHandler {
}
