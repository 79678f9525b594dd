package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * An observer told when the pipeline's input session starts or stops, by the session's name.
 */
public interface SessionListener extends CameraFeature {
    void onSessionStart(String name);

    void onSessionStop(String name);
}
