/*
 * Runs a task at most once under an Initializable guard: it skips when already initialized, and
 * otherwise marks first and then runs.
 */
package app.thread;

public class InitializingRunnable implements Runnable {
    public final Initializable initializable;
    public final Runnable task;

    public InitializingRunnable(Initializable initializable, Runnable task) {
        this.initializable = initializable;
        this.task = task;
    }

    @Override
    public void run() {
        if (initializable.isInitialized()) {
            // avoid duplicate initialization.
            return;
        }

        // Marking comes before the task, so the mark is made even if the task is null or throws.
        initializable.markInitialized();

        if (task != null) {
            task.run();
        }
    }
}
