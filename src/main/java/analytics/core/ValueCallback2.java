/*
 * Receives a JSON string and an integer category; passed to createCollector as the log listener.
 */
package analytics.core;

public interface ValueCallback2 {

    void onEvent(String json, int category);
}
