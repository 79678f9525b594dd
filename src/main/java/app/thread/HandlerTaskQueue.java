/*
 * Thin TaskQueue over an Android Handler bound to the looper of the constructing thread. Because
 * it uses Looper.myLooper(), it must be created on a thread that already has a looper, as
 * replaceDelegate does on the ready handler thread.
 */
package app.thread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.NonNull;

public class HandlerTaskQueue implements TaskQueue {
    public final Handler handler;

    public HandlerTaskQueue() {
        handler = new Handler(Looper.myLooper());
    }

    @Override
    public Thread getThread() {
        return handler != null ? handler.getLooper().getThread() : null;
    }

    @Override
    public void postAtFrontOfQueue(@NonNull Runnable r) {
        handler.postAtFrontOfQueue(r);
    }

    @Override
    public void removeCallbacks(@NonNull Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    public void post(@NonNull Runnable r) {
        handler.post(r);
    }

    @Override
    public void addIdleHandler(final MessageQueue.IdleHandler handler) {
        Handler h = this.handler;
        if (h == null) {
            return;
        }

        // Looper.getQueue exists only from API 23. Older versions instead post a front-of-queue
        // task, so that Looper.myQueue() is called on the handler's own thread and reaches the
        // same queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            h.getLooper().getQueue().addIdleHandler(handler);
        } else {
            h.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    Looper.myQueue().addIdleHandler(handler);
                }
            });
        }
    }

    @Override
    public void postDelayed(@NonNull Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }
}
