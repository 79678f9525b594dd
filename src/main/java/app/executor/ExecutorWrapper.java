/*
 * Makes a plain Executor look like an ExecutorService. Every task, including those from submit and
 * invokeAll (which AbstractExecutorService routes through execute), goes straight to the delegate.
 * The only state is a volatile shutdown flag, which turns away new work once it is set.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * An app-supplied Executor used where an ExecutorService is asked for: tasks run on the given
 * executor; shutting down only stops taking new tasks.
 */
public final class ExecutorWrapper extends AbstractExecutorService {
    private final Executor delegate;
    /**
     * Volatile, so a shutdown on one thread is seen at once by threads calling execute.
     */
    private volatile boolean shutdown;

    public ExecutorWrapper(@NonNull Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        if (shutdown) {
            throw new java.util.concurrent.RejectedExecutionException("shut down");
        }
        delegate.execute(command);
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        // The list is empty because this class keeps no queue of its own; tasks already handed to
        // the delegate stay with it.
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isTerminated() {
        // Reports only the flag and does not wait for tasks the delegate is still running.
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) {
        // Returns at once with the flag value; the timeout is not used.
        return shutdown;
    }
}
