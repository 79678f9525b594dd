/*
 * Full pipeline view: state queries and task posting, plus engine listener registration, EGL
 * context access and a tag.
 */
package render.engine.listener;

import androidx.annotation.NonNull;

import media.egl.queue.EngineListener;
import app.gl.config.EglFactory;

public interface PipelineListener extends StateProvider, FrameSource {

    void addEngineListener(@NonNull EngineListener engineListener);

    void removeEngineListener(@NonNull EngineListener engineListener);

    void syncMakeDefaultEglCurrent();

    String getTag();

    EglFactory getMainEvent();

    EglFactory getResultCallback();

}
