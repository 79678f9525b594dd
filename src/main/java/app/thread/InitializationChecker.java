/*
 * Lets threads block until initialization is marked, using a one-shot latch.
 */
package app.thread;

import app.log.Logger2;

import java.util.concurrent.CountDownLatch;

public abstract class InitializationChecker implements Initializable {
    public CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Returns at once when isInitialized is true. Otherwise it waits until markInitialized counts
     * the single-count latch down, after which every current and later waiter passes.
     */
    public void awaitInitialization() {
        if (isInitialized()) {
            return;
        }

        String className = getClass().getName();
        Logger2.info("InitializerChecker", "Current %s not initialization.", className);
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            Logger2.info("InitializerChecker", "Await %s initialization error.", className);
            // An interrupt during the wait becomes an IllegalAccessError instead of a normal
            // return.
            throw new IllegalAccessError("You need call startInitialization() method. " + className);
        }
    }

    @Override
    public void markInitialized() {
        initLatch.countDown();
    }
}
