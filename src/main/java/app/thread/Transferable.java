/*
 * Implemented by queues that can hand their buffered work to another TaskQueue.
 */
package app.thread;

public interface Transferable {
    void transferTo(TaskQueue taskQueue);
}
