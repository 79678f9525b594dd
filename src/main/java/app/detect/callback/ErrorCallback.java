/*
 * Receives an Exception through onError when some operation reports a failure.
 */
package app.detect.callback;

public interface ErrorCallback {
    void onError(Exception e);
}
