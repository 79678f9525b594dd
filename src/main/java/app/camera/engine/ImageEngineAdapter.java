package app.camera.engine;

import androidx.annotation.NonNull;

import app.runtime.task.Task;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import media.egl.queue.EngineListener;
import media.egl.queue.EngineSource;

/**
 * Routes tasks to the main engine or the sub engine of a single EngineSource.
 */
public class ImageEngineAdapter implements MaterialTaskQueue {

    public EngineSource engine;

    public ImageEngineAdapter(@NonNull EngineSource engine) {
        this.engine = engine;
    }

    @Override
    public boolean isAvailable() {
        return engine.getMainEngine().isCurrentThread();
    }

    @Override
    public void addEngineListener(@NonNull EngineListener engineChecker) {
        engine.getSubEngine().addEngineListener(engineChecker);
    }

    @Override
    public boolean isRunning() {
        return engine.getSubEngine().isCurrentThread();
    }

    /**
     * Returns false without queuing when the main engine is not prepared. Otherwise it returns
     * runTask's result.
     */
    @Override
    public boolean submitTask(Task task) {
        if (!engine.getMainEngine().isPrepared()) {
            return false;
        }

        return engine.getMainEngine().runTask(task);
    }

    @Override
    public void removeEngineListener(@NonNull EngineListener engineChecker) {
        engine.getSubEngine().removeEngineListener(engineChecker);
    }

    /**
     * Same rule as submitTask (main engine), applied to the sub engine.
     */
    @Override
    public boolean enqueueTask(Task task) {
        if (engine.getSubEngine().isPrepared()) {
            return engine.getSubEngine().runTask(task);
        }

        return false;
    }
}
