package render.engine.listener;

import androidx.annotation.NonNull;

import media.egl.queue.EngineListener;
import render.event.EngineEvent;

/**
 * Adds listener registration, a tag, stop handling and the draw and result callbacks to state and
 * frame-source access.
 */
public interface PipelineListener extends StateProvider, FrameSource {

    void attachListener(@NonNull EngineListener engineListener);

    void detachListener(@NonNull EngineListener engineListener);

    void onStop();

    String getTag();

    EngineEvent getDrawCallback();

    EngineEvent getResultCallback();

}
