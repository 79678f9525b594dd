package dispatch.core;

/**
 * Registered with CacheManager by the host to give a new url for a play url the CDN refused
 * (an expired signature, for example).
 */
public interface DispatchHandler {
    /** A fresh url for the same file, or null. */
    String refreshUrl(String playUrl);
}
