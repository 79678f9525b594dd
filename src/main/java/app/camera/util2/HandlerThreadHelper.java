/*
 * Owns one foreground-priority HandlerThread and a Handler bound to its looper, so callers can
 * post Runnables that run on that thread in order. start must be called before post does anything.
 * Until then, and again after quit, handler is null and post returns false. quit lets queued work
 * finish before the looper stops, and clears both references.
 */
package app.camera.util2;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public class HandlerThreadHelper {
    public final String threadName;
    public HandlerThread thread = null;
    public ThreadHandler handler;

    public HandlerThreadHelper(String threadName) {
        this.threadName = threadName;
    }

    public final void createThread() {
        thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_FOREGROUND);
    }

    /**
     * Returns false when the helper is not started or has quit, as well as when Handler.post
     * itself fails.
     */
    public boolean post(final Runnable r) {
        return handler != null && handler.post(r);
    }

    public void quit() {
        if (handler == null) {
            return;
        }
        // From API 18, quitSafely lets queued messages run before the looper stops. Before 18, the
        // quit is posted so it runs after pending messages. handler and thread are cleared at once
        // either way, so post() refuses new work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
            handler = null;
            thread = null;
        } else {
            final HandlerThread t = thread;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (t != null) {
                        t.quit();
                    }
                }
            });
            handler = null;
            thread = null;
        }
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
     * can be built right after start.
     */
    public void start() {
        createThread();
        thread.start();
        handler = new ThreadHandler(thread.getLooper());
    }


    //---------------------ThreadHandler-------------------------
    public class ThreadHandler extends Handler {
        public ThreadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message, posted Runnables included, passes between onBeforeDispatch and
         * onAfterDispatch; Runnables run as callbacks and skip handleMessage.
         */
        @Override
        public void dispatchMessage(Message msg) {
            onBeforeDispatch(msg);
            super.dispatchMessage(msg);
            onAfterDispatch(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    }

    public final void onBeforeDispatch(Message msg) {

    }

    public final void onAfterDispatch(Message msg) {

    }

    public final void onHandleMessage(Message msg) {

    }

}
