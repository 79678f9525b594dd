/*
 * Holds either a result or an exception, set at most once. Listeners added before completion are
 * copied out under the lock and delivered after it is released. getResult returns null both before
 * completion and after a failure.
 */
package common.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending result of a remote-config call. Listeners run on the main thread once the task has
 * completed, also those added after completion (posted, never inside the caller's call).
 */
public class ConfigTask<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<CompletionListener<T>> listeners = new ArrayList<>();

    /**
     * Completion is checked under the lock, but a late listener is delivered outside it.
     */
    public ConfigTask<T> addOnCompleteListener(@NonNull CompletionListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        deliver(listener);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Nullable
    public synchronized T getResult() {
        return result;
    }

    @Nullable
    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(T result) {
        finish(result, null);
    }

    public void setException(@NonNull Exception exception) {
        finish(null, exception);
    }

    private void finish(T result, Exception exception) {
        List<CompletionListener<T>> pending;
        synchronized (this) {
            // A second setResult or setException is ignored, and the first outcome stays.
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListener<T> listener : pending) {
            deliver(listener);
        }
    }

    private void deliver(final CompletionListener<T> listener) {
        // Every delivery is posted to the main looper, even when the task completes on the main
        // thread, so the callback always runs after the current call returns.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
