/*
 * Calls a frame callback about every 33 ms on its own handler thread. start creates the thread on
 * first use and posts tick, and tick calls the callback and reposts itself while running is true.
 * pause clears running and removes the pending tick. release stops the thread and drops it, so a
 * later start builds a new one.
 */
package app.camera.capture;

import android.os.Handler;

import app.camera.util2.CameraLog;
import media.egl.queue.WorkerThread2;

public class HandlerTimer implements Timer2 {
    /**
     * 33 ms between ticks gives about 30 callbacks per second (1000 / 33 ≈ 30.3).
     */
    public long intervalMs = 33;
    /**
     * Volatile because tick reads it on the handler thread while start and pause write it from the
     * caller's thread.
     */
    public volatile boolean running;
    public FrameCallback callback;
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // Read once into a local, so a concurrent setCallback cannot swap it between the null
            // check and the call.
            FrameCallback cb = callback;
            if (cb != null) cb.onFrame();
            // Reposting after the callback makes the period 33 ms plus however long the callback
            // took.
            handler.postDelayed(tick, intervalMs);
        }
    };
    public WorkerThread2 handlerThread;
    public Handler handler;

    @Override
    public void pause() {
        if (!running) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ImageEngineTimer", "ignore the pause request,curr state has paused");
            }
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public final void ensureThread() {
        if (handlerThread == null) {
            handlerThread = new WorkerThread2("MTCameraSDK-imgTimer");
            handlerThread.createThread();
            handlerThread.startThread();
            handler = handlerThread.getHandler();
        }
    }

    @Override
    public void release() {
        running = false;
        if (handlerThread != null) {
            handlerThread.stopThread();
            handlerThread = null;
        }
    }

    @Override
    public void start() {
        ensureThread();

        if (running) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ImageEngineTimer", "ignore the start request,curr state has started");
            }
            return;
        }
        running = true;
        handler.postDelayed(tick, intervalMs);
    }
}
