/*
 * A Runnable whose run method does nothing when it is executed.
 */
package app.oaid;

public class NoOpTask implements Runnable {
    @Override
    public void run() {
    }
}
