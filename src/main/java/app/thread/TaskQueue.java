package app.thread;

import android.os.MessageQueue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * Shared by the pending and Handler-backed queues. getThread may return null while no looper
 * exists.
 */
public interface TaskQueue {
    Thread getThread();

    void postAtFrontOfQueue(@NonNull Runnable runnable);

    void removeCallbacks(@NonNull Runnable runnable);

    void post(@NonNull Runnable runnable);

    void addIdleHandler(MessageQueue.IdleHandler handler);

    void postDelayed(@NonNull Runnable runnable, @IntRange(from = 0) long delayMillis);
}
