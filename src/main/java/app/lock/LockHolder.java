package app.lock;

public class LockHolder {

    /**
     * Public so callers can synchronize on it directly, which makes enterLock wait behind them.
     */
    public final Object lock = new Object();

    public void enterLock() {
        // Only waits until any current holder has released the lock.
        synchronized (lock) {

        }
    }
}
