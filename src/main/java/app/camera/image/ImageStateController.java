/*
 * Tracks whether image processing is in flight with a reference count guarded by one lock.
 * incrementRefresh raises the count and moves state to 1. Each of the three frame-data callbacks
 * lowers it, moving state to 0 at zero or below, then forwards the callback to every ErrorListener
 * among the server's observers and finally reports onStopProcessing. Counting only happens between
 * onEventBegin and onEventEnd, both of which set the active flag and reset count and state. An
 * optional StateCallback hears the transitions.
 */
package app.camera.image;

import androidx.annotation.MainThread;

import graph.nodes.NodeServer;
import graph.nodes.ServerAwareNode;
import media.camera.listener.ErrorListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.CameraLog;
import media.input.image.ImageInput;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageStateController extends ServerAwareNode implements ImageStateListener {

    private static final String TAG = "MTImageStateControllerImpl";

    /**
     * Guards active and every count and state change; resetState and the refresh methods call
     * switchState while already holding it, which works because Java monitors are reentrant.
     */
    public final Object lock = new Object();
    /**
     * Used in place of a null data argument when frame-data callbacks are forwarded to
     * ErrorListeners.
     */
    public volatile ImageInput lastInputData;
    // 0: 空闲, 1: 处理中
    public volatile int state = 0;
    /**
     * Atomic, yet every change is made while holding lock, so the read, change and state switch
     * happen as one step.
     */
    public final AtomicInteger refreshCount = new AtomicInteger();
    /**
     * Null with the no-arg constructor, in which case transitions are only logged.
     */
    public StateCallback callback = null;
    /**
     * Read and written only under lock; while false, both refresh methods return without touching
     * the count.
     */
    public boolean active;

    public ImageStateController() {
        this(null);
    }

    public ImageStateController(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReset() {
    }

    /**
     * The callback fires only on a real change, and any target other than 1 counts as inactive;
     * state is written even on a repeat. Example: from 1, switchState(0) calls onInactive and
     * stores 0, and a second switchState(0) only logs.
     */
    @MainThread
    public final void switchState(int dstState) {
        synchronized (lock) {
            if (dstState == state) {
                if (CameraLog.isEnabled())
                    CameraLog.logVerbose(TAG, "the switchState action is repeated :" + dstState);
            } else {
                if (callback != null) {
                    if (dstState == 1) {
                        callback.onActive();
                    } else {
                        callback.onInactive();
                    }
                }
            }
            if (CameraLog.isEnabled())
                CameraLog.logVerbose(TAG, "switchState from:" + this.state + " to:" + dstState);
            this.state = dstState;
        }
    }

    /**
     * Zeroes the count before switching, so onInactive fires only if state was 1.
     */
    public final void resetState() {
        synchronized (lock) {
            refreshCount.set(0);
            if (CameraLog.isEnabled()) CameraLog.logVerbose(TAG, "refresh resetState");
            switchState(0);
        }
    }

    @Override
    public void onEventBegin(String event, int arg) {
        synchronized (lock) {
            active = true;
        }
        // Runs after the first synchronized block is left and takes the lock again itself, so a
        // call can slip in between setting active and the reset.
        resetState();
    }

    @Override
    public void setListener(ImageInput data) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onImageInputDataUpdate:" + (data == null ? "null" : data.getIdentity()));
        }
        this.lastInputData = data;
    }

    public final void afterStopProcessing() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "afterStopProcessing");
        }
        if (callback != null) {
            callback.onStopProcessing();
        }
    }

    @Override
    public void onEventEnd(String event, int arg) {
        synchronized (lock) {
            active = false;
        }
        resetState();
    }

    @Override
    public void incrementRefresh() {
        synchronized (lock) {
            if (!active) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "refresh count increment ignore, curr state is inactive:" + refreshCount.get());
                }
                return;
            }
            // Starting from a reset count of 0, the first call gives 1 and switches to 1; later
            // calls re-enter switchState(1), which only logs a repeat.
            int count = refreshCount.incrementAndGet();
            if (CameraLog.isEnabled())
                CameraLog.logVerbose(TAG, "refresh count increment:" + count);
            if (count > 0) {
                switchState(1);
            }
        }
    }

    public final void decrementRefresh() {
        synchronized (lock) {
            if (!active) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "refresh count decrement ignore, curr state is inactive:" + refreshCount.get());
                }
                return;
            }
            int count = refreshCount.decrementAndGet();
            if (CameraLog.isEnabled())
                CameraLog.logVerbose(TAG, "refresh count decrement:" + count);
            // Clamps an over-decrement: from 0 the count becomes -1, is set back to 0, and the
            // state still drops to 0 below.
            if (count < 0) {
                refreshCount.set(0);
                if (CameraLog.isEnabled())
                    CameraLog.logInfo(TAG, "refresh count less 0, state manager error, reset state count");
            }
            if (count <= 0) {
                switchState(0);
            }
        }
    }

    @Override
    public void onFrameDataError(ImageInput data, FrameResult out) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onImageProcessed fbo input:" + (data == null ? "null" : data.getIdentity()) + " out:" + (out != null ? out.getType() : "null"));
        }
        // The count drops first, so onInactive can fire before the ErrorListeners see this result,
        // and afterStopProcessing always runs last, even when inactive or when no server is set.
        decrementRefresh();
        NodeServer server = getServer();
        // Without a server, size is 0 and no listener is notified.
        ArrayList<CameraFeature> list = server == null ? null : server.getObserverList();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i) instanceof ErrorListener) {
                ((ErrorListener) list.get(i)).onFrameDataError(data != null ? data : lastInputData, out);
            }
        }
        afterStopProcessing();
    }

    @Override
    public void onFrameDataWarning(ImageInput data, BitmapResult out) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onImageProcessed bitmap input:" + (data == null ? "null" : data.getIdentity()) + " out:" + (out != null ? out.getType() : "null"));
        }
        decrementRefresh();
        // Same sequence as onFrameDataError: decrement, forward to ErrorListeners with
        // lastInputData as fallback, then afterStopProcessing.
        NodeServer server = getServer();
        ArrayList<CameraFeature> list = server == null ? null : server.getObserverList();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i) instanceof ErrorListener) {
                ((ErrorListener) list.get(i)).onFrameDataWarning(data != null ? data : lastInputData, out);
            }
        }
        afterStopProcessing();
    }

    @Override
    public void onFrameDataMessage(ImageInput data, String code, String arg) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onImageProcessed bitmap input:" + (data == null ? "null" : data.getIdentity()) + " code:" + code + " msg:" + arg);
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(TAG, "onImageProcessedError,code:" + code + ",msg:" + arg);
        }
        // Same sequence as onFrameDataError; ImageHubPipeline.onEvent reaches this with null data.
        decrementRefresh();
        NodeServer server = getServer();
        ArrayList<CameraFeature> list = server == null ? null : server.getObserverList();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i) instanceof ErrorListener) {
                ((ErrorListener) list.get(i)).onFrameDataMessage(data != null ? data : lastInputData, code, arg);
            }
        }
        afterStopProcessing();
    }

}
