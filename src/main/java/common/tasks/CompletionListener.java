package common.tasks;

import androidx.annotation.NonNull;

/** Called once when a {@link ConfigTask} completes, whether it succeeded or failed. */
public interface CompletionListener<T> {
    void onComplete(@NonNull ConfigTask<T> task);
}
