package app.lib.puff.service;

import java.util.concurrent.CountDownLatch;

/**
 * One result handed from one thread to another, for releases without CompletableFuture. The first
 * set or setException wins; await blocks until then and returns the value or throws the failure.
 */
public class ResultFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;
    private volatile Throwable failure;

    public synchronized void set(T value) {
        if (latch.getCount() > 0) {
            this.value = value;
            latch.countDown();
        }
    }

    public synchronized void setException(Throwable failure) {
        if (latch.getCount() > 0) {
            this.failure = failure;
            latch.countDown();
        }
    }

    public T await() throws Throwable {
        latch.await();
        if (failure != null) {
            throw failure;
        }
        return value;
    }
}
