/*
 * Background HandlerThread that reports when its looper is prepared. Listeners registered before
 * that point are queued and called on the thread itself from onLooperPrepared. Listeners
 * registered afterwards run at once on the caller's thread. getLooper blocks until the same point,
 * and all of this is coordinated through one lock object.
 */
package app.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public final class ReadyHandlerThread extends HandlerThread {
    /**
     * Written only under lock; getLooper also reads it without the lock as a fast path, then
     * rechecks inside.
     */
    public boolean ready = false;

    public final Object lock = new Object();

    public List<OnReadyListener> pendingListeners;

    public ReadyHandlerThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Add initialization listener.
     *
     * @param listener OnReadyListener
     */
    public void addOnReadyListener(OnReadyListener listener) {
        synchronized (lock) {
            if (ready) {
                listener.onReady(this);
            } else {
                List<OnReadyListener> listeners = this.pendingListeners;
                if (listeners == null) {
                    listeners = new ArrayList<>();
                }

                // 防止重复添加
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                this.pendingListeners = listeners;
            }
        }
    }

    /**
     * We must ensure that the HandlerThread is ready.
     *
     * @return Looper
     */
    @Override
    public Looper getLooper() {
        if (!ready) {
            synchronized (lock) {
                if (!ready) {
                    try {
                        // Woken by notifyAll in onLooperPrepared; after an interrupt it falls
                        // through to super.getLooper anyway.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.getLooper();
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (lock) {
            ready = true;
            lock.notifyAll();

            // Listeners run under lock and before the loop starts, and the list is nulled so each
            // one runs once. Work they post is handled once looping begins.
            List<OnReadyListener> listeners = this.pendingListeners;
            if (listeners != null) {
                this.pendingListeners = null;
                for (OnReadyListener listener : listeners) {
                    listener.onReady(this);
                }
            }
        }
    }

    /**
     * Initialize the callback interface.
     */
    public interface OnReadyListener {
        void onReady(HandlerThread thread);
    }
}
