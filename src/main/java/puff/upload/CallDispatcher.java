/*
 * Limits how many upload calls run at once for one group and queues the rest. enqueue tries
 * startCall, which submits a CallRunnable to the shared executor while fewer than maxRequests
 * calls are running; otherwise the call waits in readyCalls. When a runnable ends it calls
 * finished, which frees the slot and starts the oldest waiting call, or reports idle through
 * idleCallback when nothing is waiting. Changes to both deques happen under this object's lock.
 */
package puff.upload;

import android.util.Pair;

import app.upload.service.UploadStatistics;

import com.renvozo.puff.Puff;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;

import app.puff.upload.log.Logger2;

public class CallDispatcher {
    public final ExecutorService executor;
    public final int maxRequests;
    public final IdleCallback idleCallback;

    /**
     * Ready async calls in the order they'll be run.
     */
    public final Deque<UploadCall> readyCalls = new ArrayDeque<>();

    /**
     * Running async calls.
     */
    public final Deque<UploadCall> runningCalls = new ArrayDeque<>();

    public CallDispatcher(ExecutorService executor, int maxRequests, IdleCallback idleCallback) {
        this.executor = executor;
        this.maxRequests = maxRequests;
        this.idleCallback = idleCallback;
    }

    /**
     * Flags every waiting and running call as canceled but empties only readyCalls; running calls
     * stay in runningCalls until their runnable reaches finished.
     */
    public synchronized void cancelAll() {
        for (UploadCall call : readyCalls) {
            call.cancel();
        }

        for (UploadCall call : runningCalls) {
            call.cancel();
        }
        readyCalls.clear();
    }

    public boolean isIdle() {
        return runningCalls.isEmpty() && readyCalls.isEmpty();
    }

    /**
     * Returns true when the call was queued and false when it was submitted. startCall also
     * returns false for a call that is already running, so such a call is added to readyCalls
     * unless it is already there.
     */
    public synchronized boolean enqueue(UploadCall call) {
        if (!startCall(call)) {
            synchronized (this) {
                if (!readyCalls.contains(call)) {
                    readyCalls.add(call);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 任务执行结束，检查有无等待任务
     *
     * @param call
     */
    public void finished(UploadCall call) {
        synchronized (this) {
            runningCalls.remove(call);
            Logger2.debug("onPuffCallFinished() called with: runningAsyncCalls = ["
                + runningCalls.size() + "], readyAsyncCalls = ["
                + readyCalls.size() + "]");
            // Only the head of the queue is tried, and it is removed only if startCall accepts it,
            // so a refused call keeps its place. onIdle fires only when no call is waiting, and it
            // runs while this lock is held.
            if (readyCalls.size() > 0) {
                final UploadCall nextCall = readyCalls.peekFirst();
                if (startCall(nextCall)) {
                    readyCalls.removeFirst();
                }
            } else {
                idleCallback.onIdle();
            }
        }
    }

    /**
     * The capacity check comes first: with maxRequests 3 and three calls running, a fourth call
     * returns false. A call already in runningCalls is also rejected, so it is never submitted
     * twice.
     */
    public final synchronized boolean startCall(UploadCall call) {
        if (runningCalls.size() < maxRequests) {
            if (!runningCalls.contains(call)) {
                runningCalls.add(call);
            } else {
                Logger2.warn("重复添加任务!");
                return false;
            }
            executor.submit(new CallRunnable(call));
            Logger2.debugf("提交上传任务: [%s]", call.describe());
            return true;
        }
        Logger2.debugf("提交任务失败，因为当前任务数已经达到最大, 先放入等待队列! [%s]", call.describe());
        return false;
    }

    /**
     * 执行 call
     */
    public class CallRunnable implements Runnable {
        public UploadCall call;

        public CallRunnable(UploadCall call) {
            this.call = call;
        }

        @Override
        public void run() {
            // 触发任务执行
            Pair<Puff.PuffResponse, UploadStatistics> pair = call.execute();
            Puff.PuffListener callback = call.getCallback(); // 任务监听回调
            // The finally block runs finished even when the listener throws, which releases the
            // running slot and lets the next waiting call start.
            try {
                if (callback != null) {
                    callback.onResponse(pair.first, pair.second);
                } else {
                    Logger2.warnf("%s上传结束，但没有找到 callback !", call.getBean().getFilePath());
                }
            } catch (Throwable ex) {
                Logger2.warn(ex);
            } finally {
                // 任务执行结束进行收尾
                call.getRecord().setCallback(null);
                finished(call);
            }
        }
    }

    public interface IdleCallback {
        void onIdle();
    }
}
