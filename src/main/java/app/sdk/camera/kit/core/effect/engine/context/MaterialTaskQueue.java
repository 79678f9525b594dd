/*
 * Contract for the queue that runs hub tasks and tracks engine listeners; BaseHub passes its queue
 * calls straight through, except submitTask, which it wraps first.
 */
package app.sdk.camera.kit.core.effect.engine.context;

import androidx.annotation.NonNull;

import app.runtime.task.Task;
import media.egl.queue.EngineListener;

public interface MaterialTaskQueue {
    boolean isAvailable();

    void addEngineListener(@NonNull EngineListener eEProgressListener);

    boolean isRunning();

    boolean submitTask(Task task);

    void removeEngineListener(@NonNull EngineListener eEProgressListener);

    boolean enqueueTask(Task task);
}
