/*
 * Owns a HandlerThread and the Handler bound to its looper, with hooks that subclasses override to
 * observe each message before, during and after dispatch. createThread must run before
 * startThread, which starts the thread and builds the handler. The stop methods quit the looper
 * and drop both references, so the object can be created and started again.
 */
package media.egl.queue;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public class WorkerThread2 {
    public final String name;
    public HandlerThread thread = null;
    public ThreadHandler handler;

    public WorkerThread2(String name) {
        this.name = name;
    }

    public void onMessageDispatched(Message msg) {
    }

    public void onMessageDispatching(Message msg) {
    }

    public ThreadHandler getHandler() {
        return handler;
    }

    public int getThreadId() {
        if (thread == null) {
            return -1;
        }
        return thread.getThreadId();
    }

    public void onHandleMessage(Message msg) {

    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    //创建线程
    public void createThread() {
        thread = new HandlerThread(name, Process.THREAD_PRIORITY_FOREGROUND);
    }

    //停止当前线程
    public void stopThread() {
        // Pending messages are dropped before quitting. quitSafely exists only from API 18, so
        // older devices fall back to quit.
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
        handler = null;
        thread = null;
    }

    public void stopThreadAsync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
        } else {
            final HandlerThread t = thread;
            // Posting quit lets messages already queued run first, approximating quitSafely on
            // older devices.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    t.quit();
                }
            });
        }
        handler = null;
        thread = null;
    }

    public void startThread() {
        thread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // built on a ready looper.
        Looper looper = thread.getLooper();
        handler = new ThreadHandler(looper);
    }


    public class ThreadHandler extends Handler {
        public ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            onMessageDispatching(msg);
            super.dispatchMessage(msg);
            onMessageDispatched(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    }
}
