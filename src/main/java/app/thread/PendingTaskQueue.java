/*
 * Buffers posted tasks and idle handlers in memory while no looper thread exists, then replays
 * them into a real TaskQueue through transferTo. Each task is stored with a delay code, and
 * transfer runs in two passes so front-of-queue tasks reach the target before ordinary and delayed
 * ones. post, postDelayed, postAtFrontOfQueue and removeCallbacks take no lock of their own;
 * AbstractTaskQueue calls them under its monitor.
 */
package app.thread;

import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.log.Logger2;
import app.device.info.IdleHandlerNode;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个可以转移任务的任务队列，不需要有可执行该任务的Looper线程，支持非线程安全的转移。
 */
public class PendingTaskQueue implements TaskQueue, Transferable {
    public static class PendingTask {
        public final Runnable runnable;
        /**
         * Encodes how the task was posted: -1 for post, -2 for postAtFrontOfQueue, otherwise the
         * postDelayed delay in milliseconds.
         */
        public final long delay;

        public PendingTask(Runnable runnable) {
            this.runnable = runnable;
            this.delay = -1;
        }

        public PendingTask(Runnable runnable, long delay) {
            this.runnable = runnable;
            this.delay = delay;
        }

        /**
         * Compares only the runnable, so removeCallbacks matches an entry whatever its delay code.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof PendingTask && runnable.equals(((PendingTask) obj).runnable);
        }
    }

    public final List<PendingTask> pendingTasks = new LinkedList<>();

    /**
     * Chain of idle handlers waiting for the single front-of-queue task that installs them; null
     * when none are waiting.
     */
    public volatile IdleHandlerNode<MessageQueue.IdleHandler> pendingIdleHandlers;

    @Override
    public Thread getThread() {
        // Null because no looper thread backs this queue.
        return null;
    }

    @Override
    public void postAtFrontOfQueue(@NonNull Runnable r) {
        PendingTask node = new PendingTask(r, -2);
        pendingTasks.add(node);
    }

    @Override
    public void removeCallbacks(@NonNull Runnable r) {
        try {
            // List.remove(Object) drops one match per call, so looping removes every entry holding
            // this runnable, for example a runnable posted twice.
            PendingTask node = new PendingTask(r);
            //noinspection StatementWithEmptyBody
            while (pendingTasks.remove(node));
        } catch (Exception ignored) {
            // ignore
        }
    }

    @Override
    public void post(@NonNull Runnable r) {
        PendingTask node = new PendingTask(r);
        pendingTasks.add(node);
    }

    @Override
    public void addIdleHandler(MessageQueue.IdleHandler handler) {
        synchronized (this) {
            // Only the first handler schedules the installing task; later handlers are appended to
            // the chain until that task runs and clears it.
            if(pendingIdleHandlers == null) {
                pendingIdleHandlers = IdleHandlerNode.of(handler);

                postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the target queue's thread, where Looper.myQueue() is that
                        // thread's queue. Clearing lets the next addIdleHandler schedule a fresh
                        // task.
                        synchronized (PendingTaskQueue.this) {
                            if(pendingIdleHandlers == null) {
                                return;
                            }

                            IdleHandlerNode<MessageQueue.IdleHandler> handlerNode = pendingIdleHandlers;
                            while (handlerNode != null) {
                                Looper.myQueue().addIdleHandler(handlerNode.idleHandler);
                                handlerNode = handlerNode.getNext();
                            }
                            pendingIdleHandlers = null;
                        }
                    }
                });
            } else {
                pendingIdleHandlers.add(handler);
            }
        }
    }

    @Override
    public void postDelayed(@NonNull Runnable r, long delayMillis) {
        PendingTask node = new PendingTask(r, delayMillis);
        pendingTasks.add(node);
    }

    /**
     * 转换至另外的TaskQueue。Note:必须只能在Transfer线程调用
     *
     * @param taskQueue new task queue
     */
    @WorkerThread
    @Override
    public void transferTo(TaskQueue taskQueue) {
        synchronized (this) {
            try {
                // The first pass drops null entries and sends front-of-queue tasks. It removes
                // each one and steps i and size back, so the next element is not skipped.
                for (int i = 0, size = pendingTasks.size(); i < size; i++) {
                    PendingTask node = pendingTasks.get(i);
                    if (node == null || node.runnable == null) {
                        pendingTasks.remove(i--);
                        size--;
                    } else if (node.delay == -2) {
                        taskQueue.postAtFrontOfQueue(node.runnable);
                        // 已转移，从列表移除，避免第二次循环重复加入
                        pendingTasks.remove(i--);
                        size--;
                    }
                }

                // 用了一个二次循环，先转移所有置顶的任务，再转移所有普通任务
                for (int i = 0, size = pendingTasks.size(); i < size; i++) {
                    PendingTask node = pendingTasks.get(i);
                    if (node != null && node.runnable != null) {
                        // Delays restart at transfer: a task buffered with postDelayed(r, 500)
                        // runs about 500 ms after transferTo, however long it waited here.
                        if (node.delay == -1) {
                            taskQueue.post(node.runnable);
                        } else {
                            taskQueue.postDelayed(node.runnable, node.delay);
                        }
                    }
                }
                // If any step throws, the error is logged and clear is skipped, so entries not yet
                // removed stay in the list.
                pendingTasks.clear();
            } catch (Throwable t) {
                Logger2.error("TmpJob", "take over failure", t);
            }
        }
    }
}
