/*
 * A single shared task queue backed by a thread named MTDFinder-Thread, which reports itself ready
 * only once DataFinderContext is initialized.
 */
package app.datafinder;

import app.thread.AbstractTaskQueue;
import app.thread.ReadyHandlerThread;

public final class FinderThread extends AbstractTaskQueue {
    public static final FinderThread INSTANCE = new FinderThread();

    public FinderThread() {
        super(new ReadyHandlerThread("MTDFinder-Thread"));
    }

    @Override
    public boolean isContextReady() {
        return DataFinderContext.INSTANCE.isInitialized();
    }
}
