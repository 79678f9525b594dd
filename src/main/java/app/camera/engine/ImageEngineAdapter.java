package app.camera.engine;

import androidx.annotation.NonNull;

import app.runtime.task.Task;
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue;
import media.egl.queue.EngineListener;
import media.egl.queue.EngineSource;

/**
 * Routes tasks to the main engine (the source's primary engine) or the sub engine (its default
 * engine: the resource engine, else the render engine) of a single EngineSource.
 */
public class ImageEngineAdapter implements MaterialTaskQueue {

    public EngineSource engine;

    public ImageEngineAdapter(@NonNull EngineSource engine) {
        this.engine = engine;
    }

    @Override
    public boolean isAvailable() {
        return engine.getPrimaryEngine().isCurrentThread();
    }

    @Override
    public void addEngineListener(@NonNull EngineListener engineChecker) {
        engine.getDefaultEngine().addEngineListener(engineChecker);
    }

    @Override
    public boolean isRunning() {
        return engine.getDefaultEngine().isCurrentThread();
    }

    /**
     * Returns false without queuing when the main engine's GL is not ready. Otherwise it returns
     * dispatchTask's result.
     */
    @Override
    public boolean submitTask(Task task) {
        if (!engine.getPrimaryEngine().isReady()) {
            return false;
        }

        return engine.getPrimaryEngine().dispatchTask(task);
    }

    @Override
    public void removeEngineListener(@NonNull EngineListener engineChecker) {
        engine.getDefaultEngine().removeEngineListener(engineChecker);
    }

    /**
     * Same rule as submitTask (main engine), applied to the sub engine.
     */
    @Override
    public boolean enqueueTask(Task task) {
        if (engine.getDefaultEngine().isReady()) {
            return engine.getDefaultEngine().dispatchTask(task);
        }

        return false;
    }
}
