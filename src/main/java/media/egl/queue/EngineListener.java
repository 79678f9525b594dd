/*
 * Callbacks for engine start, surface change and release.
 */
package media.egl.queue;

import app.gl.config.EglFactory;

public interface EngineListener {

    void onRelease();

    void onSurfaceChanged(EglFactory event);


    void onEngineStart();
}
