/*
 * Process-wide queue on a default background thread. isContextReady is always true, so buffered
 * tasks move to the looper as soon as it starts.
 */
package app.thread;

public final class MainTaskQueue extends AbstractTaskQueue {
    public static final MainTaskQueue instance = new MainTaskQueue();

    public MainTaskQueue() {
        super(null);
    }

    @Override
    public boolean isContextReady() {
        return true;
    }

    public static TaskQueue getInstance() {
        return instance;
    }
}
