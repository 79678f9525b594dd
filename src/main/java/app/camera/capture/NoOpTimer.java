/*
 * Timer2 whose methods all do nothing, so a holder of it never gets frame callbacks.
 */
package app.camera.capture;

public class NoOpTimer implements Timer2 {

    @Override
    public void pause() {

    }

    @Override
    public void setCallback(FrameCallback callback) {

    }

    @Override
    public void release() {

    }

    @Override
    public void start() {

    }
}
