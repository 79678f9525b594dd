/*
 * Contract for a one-time initialization flag that can be queried and set.
 */
package app.thread;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

public interface Initializable {
    @AnyThread
    boolean isInitialized();

    @WorkerThread
    void markInitialized();
}
