/*
 * Lifecycle contract for a frame timer: start, pause, set the per-frame callback and release.
 */
package app.camera.capture;

public interface Timer2 {
    interface FrameCallback {
        void onFrame();
    }

    void start();

    void pause();

    void setCallback(FrameCallback callback);

    void release();
}
