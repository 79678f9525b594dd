/*
 * Accepts a Runnable to run and may refuse it with RejectedExecutionException.
 */
package media.player;

import java.util.concurrent.RejectedExecutionException;

public interface TaskExecutor {
    void execute(Runnable task) throws RejectedExecutionException;
}
