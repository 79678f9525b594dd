package render.engine.listener;

import app.runtime.task.Task;

/**
 * A pipeline listener that also takes tasks, can check whether a task is queued and can accept
 * one.
 */
public interface TaskListener extends PipelineListener {
    void enqueue(Task task);

    boolean contains(Task task);

    boolean accept(Task task);

    /** Stops rendering: the engine releases its EGL core (it can prepare again later). */
    void stop();
}
