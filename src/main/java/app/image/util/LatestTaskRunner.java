/*
 * Runs image decode-and-encode jobs one at a time on a single background thread and keeps only the
 * newest request alive. Each startTask call cancels the previous unfinished job before it submits
 * the new one. Results and errors reach the callback on the main thread through the shared
 * handler.
 */
package app.image.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class LatestTaskRunner {
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the Future of the most recently submitted job; startTask swaps it out and then stores
     * its replacement.
     */
    public AtomicReference<Future<?>> pendingFuture = new AtomicReference<>(null);

    public interface ResultCallback {
        void onSuccess(String[] results);

        void onError(Exception e);
    }

    private void processAndNotify(Uri imageUri, String imageType, int distLeft, int distTop,
                                  int distWidth, int distHeight, double distAngle,
                                  final ResultCallback callback) {
        try {
            String[] results = BitmapUtils.decodeAndEncodeImage(
                    imageUri,
                    imageType,
                    distLeft,
                    distTop,
                    distWidth,
                    distHeight,
                    distAngle
            );

            handler.post(() -> {
                if (callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.onSuccess(results);
                }
            });
        } catch (Exception e) {
            handler.post(() -> {
                if (callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.onError(e);
                }
            });
            // This runs after the error is posted, so the task ends with an exception and its
            // Future completes with that exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that two callers cannot both take the old Future and submit, which would
     * leave one job uncancelled.
     */
    public synchronized void startTask(Uri imageUri, String imageName, int distLeft, int distTop,
                                       int distWidth, int distHeight, double distAngle,
                                       final ResultCallback callback) {
        // getAndSet takes the previous job and clears the slot in one step. cancel(true)
        // interrupts a running job, and a job still queued on the single thread never starts.
        Future<?> oldFuture = pendingFuture.getAndSet(null);
        if (oldFuture != null && !oldFuture.isDone()) {
            oldFuture.cancel(true);
        }

        Future<?> newFuture = executor.submit(() -> processAndNotify(imageUri, imageName, distLeft, distTop,
                distWidth, distHeight, distAngle, callback));
        pendingFuture.set(newFuture);
    }
}
