/*
 * Runs touch-driven and centre autofocus and metering for a camera, plus an optional AE/AF lock
 * started by a long press. Gesture callbacks go through focusOnTouch into autoFocus, which
 * normalises the view point, hands the request to the camera through onFaceMetering, and then
 * lockFocus holds a priority lock that a delayed main-thread message releases. The camera's
 * autofocus callbacks flush any queued AE/AF lock and post focus-view feedback onto a main-looper
 * handler. onCameraSetup, onRectsChanged, onLayoutCreated, onViewCreated and setServer fill in the
 * state the other methods read, so focus requests before onCameraSetup are refused and
 * onCameraTimed needs setServer first.
 */
package focus;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.dispatch.CameraSession;
import camera.focus.FocusExposureListener;
import camera.focus.ManualFocusExposure;
import graph.nodes.NodeServer;
import graph.nodes.ReceiverNode;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.CameraStatusListener;
import media.camera.listener.EnabledListener;
import media.camera.listener.GestureListener;
import media.camera.listener.LayoutListener;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.RectChangeListener;
import media.camera.listener.TimedCameraListener;
import media.camera.listener.ZoomListener;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FocusManager implements LifecycleEventHandler, CameraStatusListener,
        GestureListener, CameraSetupListener, RectChangeListener, ZoomListener,
        Handler.Callback, TimedCameraListener, LayoutListener, EnabledListener {

    private static final String TAG = "MTCameraFocusManager";
    /**
     * Message code that lockFocus sends with a delay; handleMessage turns it into unlockFocus, and
     * onDestroy removes any still queued.
     */
    private static final int HANDLE_CANCEL = 0x5B80;

    private MTCamera camera;
    private CameraConfig params;
    /**
     * When false, autoFocus refuses every request, whatever its priority.
     */
    private boolean enabled = true;
    /**
     * Set by lockFocus and cleared by unlockFocus; while it is true, autoFocus rejects requests
     * whose priority is below the stored priority.
     */
    private final AtomicBoolean focusLocked = new AtomicBoolean(false);
    private Handler handler;
    private MTCameraLayout layout;
    /**
     * Replaced by onRectsChanged when metering changes, and passed to the camera with each focus
     * request.
     */
    private final Rect meteringArea = new Rect();
    /**
     * View-space rectangle from onRectsChanged; its centre is the focusCenter target, and its
     * origin and size scale touch points to 0..1. Before the first update it is empty, so the
     * centre is (0,0) and scaling divides by zero, which gives infinity or NaN rather than
     * throwing.
     */
    private final Rect focusArea = new Rect();
    private final Rect preview = new Rect();
    /**
     * Feedback rectangle given to the focus view, centred on the last point that asked for
     * feedback.
     */
    private final Rect touchRect = new Rect();
    /**
     * Degrees of rotation applied in normalizeTouchPoint; written only by onZoomChanged.
     */
    private int orientation;
    /**
     * Priority of the last accepted request. A tap stores 4 and a centre focus stores 1.
     */
    private int priority = 0;
    private int focusViewId;
    private int focusWidth;
    private int focusHeight;
    @NonNull
    private String focusMode = "NONE";
    /**
     * Taken from the builder's tap flag and used as the feedback flag for centre focus.
     */
    private boolean firstFrameFocus = true;
    /**
     * Gate read by tryFocusCenterOnFirstFrame; onPreviewSizeChanged turns it back on if it was off
     * while AE/AF was locked.
     */
    private boolean firstFrameFocusEnabled = true;
    @NonNull
    private String touchMode = "FOCUS_AND_METERING";
    /**
     * Taken from the builder's metering flag; it decides whether taps update touchRect and show
     * feedback.
     */
    private boolean showFocusView = true;
    private boolean touchEnabled = true;
    /**
     * When false, a tap that arrives while AE/AF is locked is ignored, so the lock survives.
     */
    private boolean longPressAllowed = true;
    /**
     * Records whether the last accepted request asked for feedback; the posted focus-view
     * callbacks check it.
     */
    private boolean focusViewVisible;
    private FocusListener focusView;
    private NodeServer pipeline;

    /**
     * Set when a visible focus starts and cleared on cancel, so a cancel still reaches the view
     * after a hidden request has replaced a visible one.
     */
    private boolean focusing;
    private boolean focusSucceeded;

    /**
     * Milliseconds a tap's priority lock is held before HANDLE_CANCEL releases it.
     */
    private long lockDelay = 3000;

    /**
     * Touch point scaled to 0..1 of focusArea and rotated by orientation about the centre;
     * autoFocus updates it on each accepted request.
     */
    private final PointF focusPoint = new PointF(0, 0);

    private final AeAfLocker aeAfLocker = new AeAfLocker();

    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewResumed() {
        // Resuming the preview releases any AE/AF lock without requiring camera.isCameraOpened().
        aeAfLocker.unlockAeAf(false);
    }

    @Override
    public void onPreviewReleased() {
    }

    @Override
    public void onPreviewAttached() {

    }

    @Override
    public void onFirstFrameAvailable() {

    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onCameraClosed() {
    }

    /**
     * Runs the long-press AE/AF lock. tryLockOnLongPress queues a LockTask, the next autofocus
     * result flushes it, either at once or 500 ms later, and unlockAeAf cancels queued or posted
     * tasks and releases the lock. Nothing happens unless auto-lock was enabled from the builder.
     */
    private class AeAfLocker {
        /**
         * Both flags are volatile because setAutoLockEnabled and isAeAfLocked read or write them
         * without taking the locker's monitor.
         */
        private volatile boolean autoLockEnabled = false;
        private volatile boolean aeAfLocked = false;
        private LockTask pendingTask;
        private LockTask postedTask;

        /**
         * Sends a focus request with lockAeAfAfterAutoFocus set, tells the camera the exposure
         * lock changed, and queues the actual lock until the autofocus result arrives. aeAfLocked
         * becomes true right away, before the camera is locked.
         */
        public synchronized boolean tryLockOnLongPress(MotionEvent e) {
            if (!autoLockEnabled)
                return false;
            final MTCamera camera = FocusManager.this.camera;
            if (camera == null || !camera.isCameraOpened())
                return false;
            final CameraConfig params = FocusManager.this.params;
            if (params == null)
                return false;
            dispatchTouch(e, true);
            camera.onExposureLockChanged(true);
            // Photo mode gets a delayed lock, and video mode runs the lock as soon as it is
            // flushed.
            pendingTask = new LockTask(!params.isVideoMode());
            aeAfLocked = true;
            return true;
        }

        public void setAutoLockEnabled(boolean enabled) {
            autoLockEnabled = enabled;
        }

        /**
         * Gesture paths pass true; preview resume and size changes pass false. The task slots are
         * cleared before the camera checks, so a lock queued for an earlier gesture cannot fire
         * after an unlock even when the camera is closed.
         */
        public synchronized void unlockAeAf(boolean unlockCallSetAe) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "should call unlock ae af:" + autoLockEnabled + "&" + aeAfLocked);
            }
            if (!autoLockEnabled)
                return;
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
                pendingTask = null;
            }
            if (postedTask != null) {
                handler.removeCallbacks(postedTask);
                postedTask = null;
            }
            final MTCamera camera = FocusManager.this.camera;
            if (camera == null) return;
            // Gesture-driven unlocks pass true and require camera.isCameraOpened(); preview resume and size
            // changes pass false and do not.
            if (unlockCallSetAe && !camera.isCameraOpened())
                return;
            // aeAfLocked clears only when setAeAfLock reports that it reached the camera, so
            // without face-detection support the flag stays true.
            if (setAeAfLock(false)) {
                aeAfLocked = false;
            }
        }

        /**
         * Forwards the lock state to the camera's exposure and focus-state hooks only when params
         * reports face-detection support, and returns whether it did so.
         */
        private boolean setAeAfLock(boolean lock) {
            MTCamera camera = FocusManager.this.camera;
            if (camera == null)
                return false;
            CameraConfig params = FocusManager.this.params;
            if (params == null)
                return false;
            boolean interrupt = false;
            if (params.isFaceDetectionSupported()) {
                camera.onExposureLockChanged(lock);
                camera.onFocusStateChanged(lock);
                interrupt = true;
            }
            return interrupt;
        }

        /**
         * Called from the autofocus success, failure and cancel callbacks. For example, after a
         * long press in photo mode, an AF success posts the task and locks AE/AF 500 ms later on
         * the main thread, while in video mode the lock runs on the calling thread.
         */
        public synchronized void flushPendingLock() {
            final LockTask task = pendingTask;
            if (task == null)
                return;
            if (task.lockDelayed) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "delay call lock ae af");
                }
                postedTask = task;
                handler.postDelayed(task, 500L);
            } else {
                task.run();
            }
            // Clearing the slot means any further callbacks of the same focus cycle find nothing
            // to flush.
            pendingTask = null;
        }

        public boolean isAeAfLocked() {
            return aeAfLocked;
        }

        /**
         * Runnable that holds whether its lock should be posted with a delay or run at once; when
         * run it always goes through lockAeAf.
         */
        private class LockTask implements Runnable {

            private boolean lockDelayed;

            LockTask(boolean delayed) {
                this.lockDelayed = delayed;
            }

            @Override
            public void run() {
                aeAfLocker.lockAeAf();
            }
        }

        /**
         * Synchronized on the locker, like the unlock path, so a posted lock and an unlock do not
         * interleave.
         */
        private synchronized void lockAeAf() {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "do pending action,call ae af lock");
            }
            aeAfLocker.setAeAfLock(true);
        }
    }

    /**
     * A size change re-enables first-frame focus if it was turned off while locked, then releases
     * AE/AF without requiring the camera to be open.
     */
    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldRatio, @NonNull AspectRatioOption newRatio) {
        if (!isFirstFrameFocusEnabled() && aeAfLocker.isAeAfLocked()) {
            setFirstFrameFocusEnabled(true);
        }
        aeAfLocker.unlockAeAf(false);
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption ratioOption) {

    }

    @Override
    public void onZoomStart(int index) {

    }

    @Override
    public void onPreviewMessage(String message) {

    }

    @Override
    public void onPreviewError(String message) {

    }

    @Override
    public void onCameraTimed(@Nullable MTCamera mtCamera, long elapsed) {
        // Throws a NullPointerException if setServer has not supplied a pipeline yet.
        ArrayList<ReceiverNode> nodes = getPipeline().getReceivers();
        boolean hasFocusNode = false;
        // Scans every receiver; a ManualFocusExposure is added only when no receiver implements
        // FocusExposureListener.
        for (int index = 0; index < nodes.size(); index++) {
            if (nodes.get(index) instanceof FocusExposureListener) {
                hasFocusNode = true;
            }
        }
        // Make sure a focus node is always part of the pipeline.
        if (!hasFocusNode) {
            getPipeline().addNode(new ManualFocusExposure());
        }
    }

    @Override
    public void onGestureStateChanged(MotionEvent down, MotionEvent ev, boolean down1) {
        if (down1) {
            if (aeAfLocker.isAeAfLocked() && !longPressAllowed) {
                return;
            }
            // Any earlier AE/AF lock is released before the new tap focus, and this release
            // requires an open camera.
            aeAfLocker.unlockAeAf(true);
            focusOnTap(down);
        }
    }

    private void focusOnTap(MotionEvent motionEvent) {
        focusOnTouch(motionEvent, false);
    }

    /**
     * Long-press entry to focusOnTouch, which asks the camera to lock AE/AF after focusing.
     */
    private void dispatchTouch(MotionEvent e, boolean lockAeAf) {
        focusOnTouch(e, lockAeAf);
    }

    /**
     * Maps touchMode to flags: "FOCUS_ONLY" gives focus only, "METERING_ONLY" gives metering only,
     * "FOCUS_AND_METERING" gives both. Any other string except "NONE" sends a request with both
     * flags false. Requests use priority 4 and the manager's focus size and feedback setting.
     */
    private void focusOnTouch(final MotionEvent e, boolean lockAeAf) {
        if ("NONE".equals(touchMode) || !touchEnabled)
            return;
        int x = (int) e.getX();
        int y = (int) e.getY();
        boolean forFocus = "FOCUS_ONLY".equals(touchMode) || "FOCUS_AND_METERING".equals(touchMode);
        boolean forMetering = "METERING_ONLY".equals(touchMode) || "FOCUS_AND_METERING".equals(touchMode);

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "Try to focus on touch.");
        }
        boolean isFocusing = autoFocus(4, x, y, focusWidth, focusHeight, forFocus, forMetering, showFocusView, lockAeAf);
        // Only accepted requests start the lock, which keeps lower-priority centre focus out for
        // lockDelay milliseconds (3000 by default).
        if (isFocusing)
            lockFocus(lockDelay);
    }

    /**
     * Returns false when there is no layout or the point is outside it, when touch is disabled, or
     * when the camera is missing or closed. Otherwise it releases any earlier lock and returns
     * whether a new lock was queued.
     */
    @Override
    public boolean onLongPress(MotionEvent e) {
        MTCameraLayout layout = this.layout;
        if (layout == null || !layout.containsPoint((int) e.getX(), (int) e.getY())) {
            CameraLog.logInfo(TAG, "onLongPress: camera layout is null");
            return false;
        }
        MTCamera camera = this.camera;
        if (!touchEnabled || camera == null || !camera.isCameraOpened())
            return false;
        aeAfLocker.unlockAeAf(true);
        boolean success = aeAfLocker.tryLockOnLongPress(e);
        if (success)
            return true;
        return false;
    }

    @Override
    public boolean onMajorScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTap(final MotionEvent e1, final MotionEvent e2) {
        return false;

    }

    @Override
    public boolean onDoubleTap(MotionEvent event1, MotionEvent event2, MotionEvent event3) {
        return false;
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;

    }

    @Override
    public boolean onFlingFromLeftToRight(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onCancel(PointF point, MotionEvent event) {
    }

    @Override
    public boolean onGestureEnd() {
        return false;
    }

    @Override
    public void onGestureScale(float span) {
    }

    @Override
    public void onGestureReset() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        if (msg.what == HANDLE_CANCEL) {
            unlockFocus();
        }
        return false;
    }

    /**
     * Only clears the flag; any queued HANDLE_CANCEL stays queued until lockFocus or onDestroy
     * removes it.
     */
    private synchronized void unlockFocus() {
        if (focusLocked.get()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Unlock focus.");
            }
            focusLocked.set(false);
        }
    }

    /**
     * Removing earlier messages first makes the release follow the latest lock; with 3000 ms,
     * focus unlocks 3 s after the last accepted tap.
     */
    private synchronized void lockFocus(long delayIn) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "Lock focus: " + delayIn);
        }
        focusLocked.set(true);
        handler.removeMessages(HANDLE_CANCEL);
        handler.sendEmptyMessageDelayed(HANDLE_CANCEL, delayIn);
    }

    /**
     * Builds a box of focusWidth by focusHeight centred on the point. At (500,300) with a 200x100
     * size the box is (400,250)-(600,350); integer halving makes an odd width of 201 a box 200
     * wide.
     */
    private void setTouchRect(int x, int y) {
        int halfWidth = focusWidth / 2;
        int halfHeight = focusHeight / 2;
        touchRect.left = (x - halfWidth);
        touchRect.top = (y - halfHeight);
        touchRect.right = (x + halfWidth);
        touchRect.bottom = (y + halfHeight);
    }

    /**
     * Copies only the rectangles flagged as changed; cameraClipping is not used.
     */
    @Override
    public void onRectsChanged(RectF cameraClipping, boolean changedFocus, Rect focusArea,
                               boolean changedMetering, Rect meteringArea) {
        if (changedFocus) {
            this.focusArea.set(focusArea);
        }
        if (changedMetering) {
            this.meteringArea.set(meteringArea);
        }
    }

    /**
     * The argument is stored as the rotation that normalizeTouchPoint applies.
     */
    @Override
    public void onZoomChanged(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPreviewRestarted() {

    }

    /**
     * Storing camera and params together is what lets autoFocus call camera methods once params is
     * non-null.
     */
    @Override
    public void onCameraSetup(@NonNull MTCamera mtCamera, @NonNull CameraConfig params) {
        this.camera = mtCamera;
        this.params = params;
        mtCamera.isFrontCameraOpened();
    }

    /**
     * Flushes the queued lock on the calling thread, then posts the view update and the
     * focusSucceeded change to the main thread.
     */
    @Override
    public void onAutoFocusFailed(@NonNull MTCamera mtCamera) {
        aeAfLocker.flushPendingLock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusSucceeded = false;
                if (focusView != null && focusViewVisible) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "Callback FocusView.onAutoFocusFailed()");
                    }
                    focusView.onAutoFocusFailed(touchRect);
                }
            }
        });
    }

    /**
     * Unlike the other results, the cancel reaches the view while a focus is in progress even if
     * the current request hid feedback.
     */
    @Override
    public void onAutoFocusCanceled(@NonNull MTCamera mtCamera) {
        aeAfLocker.flushPendingLock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (focusView != null && (focusViewVisible || focusing)) {
                    focusing = false;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "Callback FocusView.onAutoFocusCanceled()");
                    }
                    focusView.onAutoFocusCanceled();
                }
            }
        });
    }

    /**
     * A start does not flush the queued lock; only success, failure or cancel do.
     */
    @Override
    public void onAutoFocusStart(@NonNull MTCamera mtCamera, final boolean automatic) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (focusView != null && focusViewVisible) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "Callback FocusView.onAutoFocusStart()");
                    }
                    focusing = true;
                    focusView.onAutoFocusStart(touchRect, automatic);
                }
            }
        });
    }

    @Override
    public void onAutoFocusSuccess(@NonNull MTCamera mtCamera) {
        aeAfLocker.flushPendingLock();
        handler.post(new Runnable() {
            @Override
            public void run() {
                focusSucceeded = true;
                if (focusView != null && focusViewVisible) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "Callback FocusView.onAutoFocusSuccess()");
                    }
                    focusView.onAutoFocusSuccess(touchRect);
                }
            }
        });
    }

    /**
     * Forwards the flag to the focus view as its AE/AF auto-lock state, on the main thread and
     * only while feedback is visible.
     */
    @Override
    public void onEnabledChanged(final boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (focusView != null && focusViewVisible) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "Callback FocusView.onAeAfAutoLockStateChanged:" + enabled);
                    }
                    focusView.onAeAfAutoLockStateChanged(enabled);
                }
            }
        });

    }

    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onCreate(CameraSession session, Bundle args) {

    }

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle args) {

    }

    @Override
    public void onPause(CameraSession session) {

    }

    @Override
    public void onResume(CameraSession session) {

    }

    @Override
    public void onDestroy(CameraSession session) {
        // Drops a queued unlock; focusLocked keeps its current value.
        handler.removeMessages(HANDLE_CANCEL);
    }

    @Override
    public void onStart(CameraSession event) {

    }

    @Override
    public void onStop(CameraSession session) {
    }

    @Override
    public void onViewCreated(CameraSession session, Bundle args) {
        // The view found by focusViewId must implement FocusListener or the cast throws. If no
        // view matches, focusView is null and every feedback callback is skipped.
        focusView = (FocusListener) session.getView().findViewById(focusViewId);
    }

    @Override
    public void setServer(NodeServer server) {
        pipeline = server;
    }

    public NodeServer getPipeline() {
        return pipeline;
    }

    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect oldLayout, Rect newLayout) {

    }

    /**
     * Sets whether need to adjust the focus automatically or not.
     *
     * @param enabled True to enable.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FocusManager(Builder builder) {

        // A main-looper handler with this as its callback, so HANDLE_CANCEL, the feedback
        // runnables and the delayed centre focus all run on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        focusViewId = Builder.getFocusViewId(builder);
        focusWidth = Builder.getFocusWidth(builder);
        focusHeight = Builder.getFocusHeight(builder);

        // The builder's tap settings drive centre focus (focusMode, firstFrameFocus), and its
        // metering settings drive taps (touchMode, showFocusView).
        focusMode = Builder.getTapMode(builder);
        firstFrameFocus = Builder.isTapEnabled(builder);

        Builder.getLongPressMode(builder);
        Builder.isLongPressEnabled(builder);

        touchMode = Builder.getMeteringMode(builder);
        showFocusView = Builder.isMeteringEnabled(builder);

        lockDelay = Builder.getLockDelay(builder);
        Builder.getFocusDelay(builder);
        // The builder's lock-on-first-frame flag is the only switch for the long-press AE/AF lock.
        aeAfLocker.setAutoLockEnabled(Builder.isLockOnFirstFrame(builder));
    }

    /**
     * Focuses at the given view point without locking AE/AF after focusing.
     */
    public synchronized boolean focusAt(int priority, int viewX, int viewY, int focusWidth, int focusHeight, boolean forFocus, boolean forMetering, boolean showFeedback) {
        return autoFocus(priority, viewX, viewY, focusWidth, focusHeight, forFocus, forMetering, showFeedback, false);
    }

    /**
     * Accepts a focus request and returns true once it is handed to the camera, not when focus
     * completes. It refuses when params is null, focusing is disabled, camera.isCameraOpened() is false, or a
     * lower priority than the last accepted one arrives while the focus lock is held. Taps use
     * priority 4 and the centre focus uses 1, so a centre focus cannot replace a tap until the
     * lock is released.
     */
    public synchronized boolean autoFocus(int priority, int viewX, int viewY, int focusWidth, int focusHeight, boolean forFocus, boolean forMetering, boolean showFeedback, boolean lockAeAfAfterAutoFocus) {
        final CameraConfig params = this.params;
        final MTCamera camera = this.camera;
        if (params == null || !enabled || !camera.isCameraOpened()
                || (priority < this.priority && focusLocked.get())) {
            return false;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "autoFocus() called with: " + "priority = [" + priority + "], viewX = [" + viewX + "], viewY = [" + viewY + "], width = [" + focusWidth + "], height = [" + focusHeight + "], setFocusArea = [" + forFocus + "], setMeteringArea = [" + forMetering + "], showFocusView = [" + showFeedback + "]");
        }
        // Releases the previous priority lock before storing the new priority, so the lock is
        // re-armed only if the caller calls lockFocus.
        unlockFocus();
        this.priority = priority;
        if (showFeedback) {
            // A request without feedback leaves the previous touchRect in place.
            setTouchRect(viewX, viewY);
        }
        focusViewVisible = showFeedback;
        normalizeTouchPoint(viewX, viewY);
        // The camera gets the raw view coordinates and the stored metering area; focusPoint is
        // updated only in this object.
        camera.onFaceMetering(viewX, viewY,meteringArea,focusWidth, focusHeight, forFocus, forMetering, lockAeAfAfterAutoFocus);
        long lastAutoFocusCallTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Focuses at the center of the camera preview.
     */
    @MainThread
    public void focusCenter() {
        // Uses the centre of the latest focusArea; priority 1 means an active tap lock blocks it.
        int viewX = focusArea.centerX();
        int viewY = focusArea.centerY();
        boolean forFocus = "FOCUS_ONLY".equals(focusMode) || "FOCUS_AND_METERING".equals(focusMode);
        boolean forMetering = "METERING_ONLY".equals(focusMode) || "FOCUS_AND_METERING".equals(focusMode);

        boolean isFocusing = focusAt(1, viewX, viewY, focusWidth, focusHeight, forFocus, forMetering, firstFrameFocus);
        if (isFocusing && CameraLog.isEnabled())
            CameraLog.logVerbose(TAG, "Try to focus on preview ready.");
    }

    /**
     * Returns true when a centre focus is scheduled, not when it is accepted. The delayed
     * focusCenter can still be refused by autoFocus.
     */
    public boolean tryFocusCenterOnFirstFrame() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "tryFocusCenterOnFirstFrame:" + firstFrameFocusEnabled + " , has action:" + !"NONE".equals(focusMode));
        }
        if ("NONE".equals(focusMode))
            return false;
        if (firstFrameFocusEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusCenter();
                }
            }, getFocusDelay());
            return true;
        }
        return false;
    }

    /**
     * Example: focusArea (0,0)-(1000,2000) and point (250,500) give (0.25,0.25). With orientation
     * 90 the rotation about (0.5,0.5) maps this to (0.75,0.25); with 0 it stays the same.
     */
    private void normalizeTouchPoint(int x, int y){
        float prevX = x - focusArea.left;
        float prevY = y - focusArea.top;

        float xF = prevX / focusArea.width();
        float yF = prevY / focusArea.height();

        int orientation = this.orientation;
        float[] points = new float[]{xF, yF};

        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, 0.5f, 0.5f);
        matrix.mapPoints(points);

        focusPoint.set(points[0], points[1]);
    }

    public void setFirstFrameFocusEnabled(boolean firstFrameFocusEnabled) {
        this.firstFrameFocusEnabled = firstFrameFocusEnabled;
    }

    public boolean isFirstFrameFocusEnabled() {
        return firstFrameFocusEnabled;
    }

    /**
     * Gives a 300 ms delay for two particular board and manufacturer combinations and 0 for every
     * other device.
     */
    private int getFocusDelay() {
        return ("msm8994".equalsIgnoreCase(Build.BOARD) && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
                || ("msm8916".equalsIgnoreCase(Build.BOARD) && "motorola".equalsIgnoreCase(Build.MANUFACTURER))
                ? 300 : 0;
    }

    /**
     * Implemented by the view named by focusViewId. Every callback here comes from a runnable
     * posted on the main looper.
     */
    public interface FocusListener {
        /**
         * The action of focusing is started. The focus area may be changed.
         */
        void onAutoFocusStart(@NonNull Rect focusRect, boolean continuous);

        /**
         * The action of focusing is canceled. The focus area may be changed.
         */
        void onAutoFocusCanceled();

        /**
         * The target is brought into focus.
         */
        void onAutoFocusSuccess(@NonNull Rect focusRect);

        /**
         * The target is not in focus.
         */
        void onAutoFocusFailed(@NonNull Rect focusRect);

        /**
         * Receives the flag passed to onEnabledChanged.
         */
        void onAeAfAutoLockStateChanged(boolean state);
    }

    /**
     * Width and height in pixels are required. Defaults are tap mode "NONE", metering mode
     * "FOCUS_AND_METERING", a 3000 ms lock delay and a 5000 ms focus delay; only the lock delay
     * reaches focus behaviour.
     */
    public static class Builder {

        @NonNull
        private String tapMode = "NONE";
        private boolean tapEnabled = true;

        @NonNull
        private String longPressMode = "NONE";
        private boolean longPressEnabled = false;

        @NonNull
        private String meteringMode = "FOCUS_AND_METERING";
        private boolean meteringEnabled = true;

        private long lockDelay = 3000;
        @IdRes
        private int focusViewId;
        private int focusWidth;
        private int focusHeight;

        /**
         * Becomes AeAfLocker's autoLockEnabled; without it, long presses never lock AE/AF.
         */
        private boolean lockOnFirstFrame = false;

        public Builder setLockOnFirstFrame(boolean lockOnFirstFrame) {
            this.lockOnFirstFrame = lockOnFirstFrame;
            return this;
        }

        private long focusDelay = 5000;

        public Builder setFocusViewId(@IdRes int focusViewId) {
            this.focusViewId = focusViewId;
            return this;
        }

        /**
         * @param width  px
         * @param height px
         */
        public Builder(int width, int height) {
            this.focusWidth = width;
            this.focusHeight = height;
        }

        /**
         * The mode and flag set here become focusMode and firstFrameFocus, which govern centre
         * focus, not taps.
         */
        public Builder setTapMode(String focusMode, boolean tapAutoEnable) {
            this.tapMode = focusMode;
            this.tapEnabled = tapAutoEnable;
            return this;
        }

        /**
         * The mode and flag set here become touchMode and showFocusView, which govern taps.
         */
        public Builder setMeteringMode(@NonNull String touchFocusMode, boolean touchAeEnable) {
            this.meteringMode = touchFocusMode;
            this.meteringEnabled = touchAeEnable;
            return this;
        }

        public FocusManager build() {
            return new FocusManager(this);
        }

        /**
         * Static accessors that the FocusManager constructor uses to read the builder's private
         * fields.
         */
        public static int getFocusViewId(Builder builder) {
            return builder.focusViewId;
        }

        public static long getLockDelay(Builder builder) {
            return builder.lockDelay;
        }

        public static long getFocusDelay(Builder builder) {
            return builder.focusDelay;
        }

        public static boolean isLockOnFirstFrame(Builder builder) {
            return builder.lockOnFirstFrame;
        }

        public static int getFocusWidth(Builder builder) {
            return builder.focusWidth;
        }

        public static int getFocusHeight(Builder builder) {
            return builder.focusHeight;
        }

        public static String getTapMode(Builder builder) {
            return builder.tapMode;
        }

        public static boolean isTapEnabled(Builder builder) {
            return builder.tapEnabled;
        }

        public static String getLongPressMode(Builder builder) {
            return builder.longPressMode;
        }

        public static boolean isLongPressEnabled(Builder builder) {
            return builder.longPressEnabled;
        }

        public static String getMeteringMode(Builder builder) {
            return builder.meteringMode;
        }

        public static boolean isMeteringEnabled(Builder builder) {
            return builder.meteringEnabled;
        }
    }
}
