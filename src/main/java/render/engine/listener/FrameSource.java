/*
 * Task posting, thread check, frame count and Handler access for a render thread.
 */
package render.engine.listener;

import android.os.Handler;

import app.runtime.task.Task;

public interface FrameSource {
    boolean dispatchTask(Task task);

    boolean postTask(Task task);

    boolean isCurrentThread();

    int getFrameCount();

    Handler getHandler();
}
