/*
 * Task queue that buffers work in a PendingTaskQueue until a ReadyHandlerThread's looper is
 * running, then switches to a HandlerTaskQueue on that thread. Every TaskQueue method is
 * synchronized and forwards to the current delegate, so a post never interleaves with the swap in
 * replaceDelegate. Subclasses decide through isContextReady when the swap may happen; until then,
 * buffered work stays pending.
 */
package app.thread;

import android.os.HandlerThread;
import android.os.MessageQueue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.log.Logger2;

public abstract class AbstractTaskQueue implements TaskQueue {
    public final ReadyHandlerThread thread;
    public TaskQueue delegate = new PendingTaskQueue();

    public AbstractTaskQueue(@Nullable ReadyHandlerThread thread) {
        if(thread == null) {
            thread = new ReadyHandlerThread("MTA_DEFAULT_JOB");
        }
        this.thread = thread;
        // A thread created here is not yet started, so the listener is held pending and later runs
        // on the new thread from onLooperPrepared.
        this.thread.addOnReadyListener(new ReadyHandlerThread.OnReadyListener() {
            @Override
            public void onReady(HandlerThread thread) {
                replaceDelegate();
            }
        });

        this.thread.start();
    }

    @Override
    public Thread getThread() {
        return this.thread;
    }

    @Override
    public synchronized void postAtFrontOfQueue(@NonNull Runnable runnable) {
        delegate.postAtFrontOfQueue(runnable);
    }

    @Override
    public synchronized void removeCallbacks(@NonNull Runnable runnable) {
        delegate.removeCallbacks(runnable);
    }

    @Override
    public synchronized void post(@NonNull Runnable runnable) {
        delegate.post(runnable);
    }

    @Override
    public synchronized void addIdleHandler(MessageQueue.IdleHandler handler) {
        delegate.addIdleHandler(handler);
    }

    @Override
    public synchronized void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        delegate.postDelayed(runnable, delayMillis);
    }

    public abstract boolean isContextReady();

    @WorkerThread
    public synchronized void replaceDelegate() {
        // Built on the calling thread, so it binds to that thread's looper.
        TaskQueue newDelegate = new HandlerTaskQueue();
        // Waiting for Context to be ready.
        if (!isContextReady()) {
            Logger2.warn("MTA-Thread", "Context is not ready, wait for start...");
            // Retries every 100 ms through the new handler's queue on the same thread, and leaves
            // the old delegate in place until the context is ready.
            newDelegate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replaceDelegate();
                }
            }, 100);
        } else {
            if (delegate instanceof Transferable) {
                ((Transferable) delegate).transferTo(newDelegate);
            }
            delegate = newDelegate;
        }
    }
}
