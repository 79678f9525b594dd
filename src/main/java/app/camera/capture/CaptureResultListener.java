/*
 * Generic single-method listener that receives one result of type T.
 */
package app.camera.capture;

public interface CaptureResultListener<T> {
    void onResult(T result);
}
