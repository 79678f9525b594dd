package media.egl.queue.callback;

import media.egl.queue.GlEngineThread;

/**
 * Hears that the GL threads could not keep separate shared contexts. The engine queue calls its
 * callback threads (onReady) when the render engine falls back to the primary engine's thread
 * and EGL core; for this listener that fallback is the shared context error.
 */
public abstract class ShareErrorListener implements GlEngineThread.Callback {

    public abstract void onError();

    @Override
    public void onReady() {
        onError();
    }
}
