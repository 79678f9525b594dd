/*
 * Receives an integer event code together with a string payload.
 */
package app.detect.callback;

public interface EventCallback {
    void onEvent(int event, String data);
}
