package media.egl.queue;

import render.egl.EngineEvent;

public interface EngineListener {

    /**
     * Called on the engine thread before the EGL surface is released, while the context still
     * exists.
     */
    void onRelease();

    void onSurfaceChanged(EngineEvent event);


    /**
     * Called before the EGL surface is created, and for a listener that joins after creation.
     */
    void onStart2();
}
