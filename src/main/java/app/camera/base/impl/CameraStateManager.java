/*
 * Wraps a CameraApi device in a string-valued state machine plus a serial queue of camera actions.
 * Queued requests (setParameter, closeCamera, release, startPreview, stopPreview, prepareCamera,
 * dispose, changeBaseCamera) are posted to the device's camera handler. There ActionExecutor runs
 * the head action once its isEnabled guard accepts the current state, or drops it after its
 * timeout. Actions and the device callbacks registered in bindDevice both move the state through
 * OPENING, OPENED, PREPARED, STARTING_PREVIEW, PREVIEWING, FOCUSING, CAPTURING, STOPPING_PREVIEW,
 * CLOSING and IDLE, and each move can unblock a waiting action. Other calls skip the queue and
 * either check the state directly or pass straight through to the device.
 */
package app.camera.base.impl;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.util2.CameraLog;
import camera.focus.FocusExposureHost;
import camera.focus.area.CameraImpl2;
import camera.params.CameraConfig;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import camera.params.ViewportInfo;
import render.util.Clock;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Presents itself as a CameraApi so callers can use it in place of the device, while also
 * listening to that device's callbacks; most CameraApi calls are forwarded to device.
 */
public class CameraStateManager implements CameraApi, CameraApi.CameraEventListener, CameraApi.MessageListener, CameraApi.PreviewStateListener, CameraApi.AutoFocusListener {


    /**
     * The wrapped device; only bindDevice replaces it, and forwarded calls and getCameraHandler
     * read it each time, so after changeBaseCamera later calls go to the new device.
     */
    public CameraApi device;
    /**
     * Rebuilt by each bindDevice around the new device's renderer and handed out by getRenderer,
     * so lockAeAf requests are gated by this class's state.
     */
    public volatile FocusControlWrapper focusControl;
    /**
     * Pending actions in FIFO order; the head is the action the executor is trying. enqueueAction
     * and ActionExecutor touch it from runnables on the camera handler, while clearActions empties
     * it directly.
     */
    public ArrayDeque<CameraAction> actions = new ArrayDeque<>();
    public ActionExecutor executor = new ActionExecutor();
    /**
     * Current state name, starting at IDLE; only transitionTo writes it, and guards compare it by
     * string equality.
     */
    public volatile AtomicReference<String> state = new AtomicReference<>("IDLE");
    // Set when a close or release is requested while the camera is still opening.
    public volatile boolean closeAfterOpen;
    /**
     * Both flags are cleared when the setParameter action sets OPENING, and again after
     * onCameraOpenSucceeded has acted on them.
     */
    public volatile boolean releaseAfterOpen;


    /**
     * Binds at once, so the device must be non-null here: bindDevice calls methods on it directly.
     */
    public CameraStateManager(CameraApi device) {
        bindDevice(device);
    }

    /**
     * Points forwarded calls at the given device and registers this object for its message, event,
     * preview-state and auto-focus callbacks, which is how the state machine learns about device
     * progress. Runs from the constructor and inside the change-baseCamera action.
     */
    public final void bindDevice(CameraApi device) {
        this.device = device;
        this.focusControl = new FocusControlWrapper(device.getRenderer());
        device.addMessageListener(this);
        device.addEventListener(this);
        device.addStateListener(this);
        device.addOnAutoFocusListener(this);
    }


    /**
     * Lifecycle calls go straight to the device, without the queue or any state check, and do
     * nothing when no device is bound.
     */
    @Override
    public void onPause() {
        if (this.device != null) {
            this.device.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.device != null) {
            this.device.onResume();
        }
    }

    @Override
    public void onStart() {
        if (this.device != null) {
            this.device.onStart();
        }
    }

    @Override
    public void onStop() {
        if (this.device != null) {
            this.device.onStop();
        }

    }


    @Override
    public synchronized void setParameter(String key, long value) {
        // The guard is always true, so this runs as soon as it reaches the head of the queue. It
        // clears both deferred flags and marks OPENING before the device call;
        // onCameraOpenSucceeded, onCameraOpenFailed or a disconnect message move the state on from
        // there.
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                closeAfterOpen = false;
                releaseAfterOpen = false;
                transitionTo("OPENING");
                device.setParameter(key, value);

            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public synchronized void closeCamera() {
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                // Waits while IDLE or CLOSING, and while OPENING unless the device is a
                // CameraImpl2, whose close is deferred until onCameraOpenSucceeded (opened).
                return canClose() || (device instanceof CameraImpl2 && isInAnyState("OPENING"));
            }

            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StateCamera", "Execute close camera action.");
                }
                // Same condition as the CameraImpl2 branch of isEnabled: the action finishes
                // without closing, and onCameraOpenSucceeded later queues a fresh close once the
                // state is OPENED.
                if (device instanceof CameraImpl2 && isInAnyState("OPENING")) {
                    closeAfterOpen = true;
                    return;
                }
                // CLOSING is set before the device call, so queued actions whose guards exclude
                // CLOSING wait until a callback such as onCameraRelease moves the state to IDLE.
                transitionTo("CLOSING");
                device.closeCamera();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });

    }


    @Override
    public synchronized void release() {
        // Always enabled, so release never waits on the state; it sets no state itself, and IDLE
        // comes from onCameraRelease.
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {

                return true;
            }

            @Override
            public void execute() {
                // While a CameraImpl2 is still opening, release is deferred to onCameraOpenSucceeded (opened)
                // instead of running mid-open.
                if (device instanceof CameraImpl2 && isInAnyState("OPENING")) {
                    releaseAfterOpen = true;
                } else {
                    device.release();
                }
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });

    }

    @Override
    public void startPreview() {
        // Waits until onPreviewPrepared has set PREPARED; if that takes more than a second from
        // when this action was built, the action is dropped. Unlike most queued calls this method
        // is not synchronized.
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {
                return isPrepared();
            }

            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StateCamera", "Execute start preview action.");
                }
                // STARTING_PREVIEW lasts until afterCameraStartPreview or onPreviewStarted sets
                // PREVIEWING, or a START_PREVIEW_ERROR warning or INTERNAL_START_PREVIEW_ERROR
                // message sends it back to PREPARED.
                transitionTo("STARTING_PREVIEW");
                device.startPreview();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized void stopPreview() {
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {

                // Enabled only in PREVIEWING or FOCUSING; a stop requested in any other state
                // waits and is dropped after the one-second timeout.
                return canStopPreview();
            }

            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StateCamera", "Execute stop preview action.");
                }
                // onStopPreviewDone (after the device stopped) returns to PREPARED only from STOPPING_PREVIEW, so the state is
                // marked here first.
                if (isPreviewing()) {
                    transitionTo("STOPPING_PREVIEW");
                }
                device.stopPreview();

            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    @Override
    public void prepareCamera() {
        // Calls device.prepareCamera only once the state is PREVIEWING or FOCUSING and sets no
        // state itself; otherwise it waits and is dropped after a second.
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {

                return isPreviewingSynced();
            }

            @Override
            public void execute() {
                device.prepareCamera();
            }
        });

    }

    @Override
    public void dispose() {
        // Because isTimedOut always returns true, this action never waits: if the state is not
        // PREVIEWING or FOCUSING when the executor first checks it, it is removed without running.
        enqueueAction(new CameraAction() {
            @Override
            public boolean isEnabled() {

                return isPreviewingCheck();
            }

            @Override
            public void execute() {
                device.dispose();
            }

            @Override
            public boolean isTimedOut() {
                return true;
            }

            @Override
            public String toString() {
                return "tryClosePreviewCallbackWithBuffer";
            }
        });

    }

    @Override
    public synchronized void setOrientation(final int mirror, final boolean front, final boolean deviceMirrored) {
        // This call is not queued: it runs on the caller's thread and is ignored unless
        // previewing. CAPTURING ends only when a later callback, such as onCameraClosed (preview
        // started) or onPreviewStarted (preview on again after the picture), sets another state.
        if (canCapture()) {
            transitionTo("CAPTURING");
            device.setOrientation(mirror, front, deviceMirrored);
        }
    }

    /**
     * Only PREPARED can step back to OPENED; from any other state nothing changes and the attempt
     * is just logged.
     */
    public void backToOpened() {
        if (isInAnyState("PREPARED")) {
            transitionTo("OPENED");
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("StateCamera", "try to back to opened,but current state is " + state.get());
            }
        }
    }

    @Override
    public synchronized void onCameraOpenSucceeded(final CameraApi baseCamera, @NonNull CameraConfig cameraInfo) {
        // OPENED is set first because the re-queued closeCamera passes canClose only outside IDLE,
        // OPENING and CLOSING. Close wins when both were deferred, and since both flags are then
        // cleared, the deferred release is not re-queued.
        transitionTo("OPENED");
        if (closeAfterOpen) {
            closeCamera();
        } else if (releaseAfterOpen) {
            release();
        }
        closeAfterOpen = false;
        releaseAfterOpen = false;
    }

    @Override
    public synchronized void onCameraOpenFailed(final CameraApi baseCamera, @NonNull String error) {
        // A failed open returns straight to IDLE; any deferred close or release flags stay set
        // until the next setParameter action clears them.
        transitionTo("IDLE");
    }

    @Override
    public synchronized void onCameraRelease(final CameraApi baseCamera) {
        transitionTo("IDLE");
    }

    /**
     * These hooks leave the state alone; the queued start and stop actions have already set it.
     */
    @Override
    public synchronized void onBeforeStartPreview(final CameraApi baseCamera) {
    }

    @Override
    public synchronized void onBeforeStopPreview(final CameraApi baseCamera) {
    }

    @Override
    public synchronized void onPreviewPrepared(final CameraApi baseCamera) {
        // Set from whatever state the device reports it in; this is what unblocks a waiting
        // startPreview action.
        transitionTo("PREPARED");

    }

    @Override
    public synchronized void onStopPreviewDone(final CameraApi baseCamera) {
        // Any other state is left unchanged, so a stop callback arriving after the state has moved
        // on does not reset it.
        if ("STOPPING_PREVIEW".equals(state.get())) {
            transitionTo("PREPARED");
        }

    }

    @Override
    public synchronized void afterCameraStartPreview(final CameraApi baseCamera) {
        // Ends STARTING_PREVIEW, but is set without checking the previous state, so it also ends
        // CAPTURING or FOCUSING.
        transitionTo("PREVIEWING");

    }


    @SuppressLint("WrongThread")
    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        // Surfaces are accepted only outside IDLE, OPENING and CLOSING; otherwise the call is
        // ignored and the device never sees it.
        if (isSurfaceAllowed()) {
            device.setPreviewDisplay(surfaceHolder);
            // Clearing the surface while PREPARED drops back to OPENED, so a queued startPreview
            // waits until onPreviewPrepared sets PREPARED again.
            if (surfaceHolder == null && isInAnyState("PREPARED")) {
                transitionTo("OPENED");
            }
        }
    }

    @SuppressLint("WrongThread")
    @Override
    public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Same rules as setPreviewDisplay, applied to a texture.
        if (isSurfaceAllowed()) {
            device.setPreviewTexture(surfaceTexture);
            if (surfaceTexture == null && isInAnyState("PREPARED")) {
                transitionTo("OPENED");
            }
        }
    }

    @Override
    public synchronized void onAutoFocusChanged(boolean success) {
        // Any auto-focus change while PREVIEWING enters FOCUSING, whatever success says; the
        // success, failed and canceled callbacks return to PREVIEWING only from FOCUSING.
        if ("PREVIEWING".equals(state.get())) {
            transitionTo("FOCUSING");
        }
    }

    @Override
    public synchronized void onAutoFocusSuccess() {
        if ("FOCUSING".equals(state.get())) {
            transitionTo("PREVIEWING");
        }
    }

    @Override
    public synchronized void onPreviewStarted() {
        // Unconditional, like afterCameraStartPreview.
        transitionTo("PREVIEWING");
    }

    @Override
    public synchronized void onBeforeTakePicture() {
    }

    @Override
    public synchronized void onCameraOpened() {
    }

    @Override
    public synchronized void onTakePictureFailed() {
    }

    @Override
    public synchronized void onAutoFocusCanceled() {
        if ("FOCUSING".equals(state.get())) {
            transitionTo("PREVIEWING");
        }
    }

    @Override
    public synchronized void onAutoFocusFailed() {
        if ("FOCUSING".equals(state.get())) {
            transitionTo("PREVIEWING");
        }
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
    }

    @Override
    public synchronized void onFrameCaptured(PictureInfo pictureInfo) {
    }

    @Override
    public void onFlashModeApplied(@NonNull String flashMode) {

    }

    @Override
    public void onFocusModeApplied(@NonNull String focusMode) {
    }

    @Override
    public synchronized void onWarning(String error) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("StateCamera", "onCameraError:" + error);
        }
        // Only these two warnings change the state; others are just logged. A failed stop returns
        // to PREVIEWING so stopPreview's guard passes again, and a failed start returns to
        // PREPARED so startPreview's does.
        switch (error) {
            case "STOP_PREVIEW_ERROR":
                transitionTo("PREVIEWING");
                break;
            case "START_PREVIEW_ERROR":
                transitionTo("PREPARED");
                break;
        }
    }

    /**
     * Not synchronized, unlike onWarning. A disconnect resets to IDLE from any state, while a
     * start-preview error returns to PREPARED only from STARTING_PREVIEW.
     */
    @Override
    public void onMessage(String error) {

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("StateCamera", "onCameraInternalError:" + error);
        }
        switch (error) {
            case "INTERNAL_CAMERA_DISCONNECTED_ERROR":
                transitionTo("IDLE");
                break;
            case "INTERNAL_START_PREVIEW_ERROR":
                if ("STARTING_PREVIEW".equals(state.get())) {
                    transitionTo("PREPARED");
                }
                break;
        }

    }


    @Override
    public void setFocusArea(final int x, final int y, final Rect activeRect, final int width, final int height, final boolean centered, final boolean disablePrevResultsAfterFocus) {
        // Posted straight to the camera handler rather than queued, so it never waits on a guard.
        // If the state is not PREVIEWING or FOCUSING when it runs, the request is dropped, and
        // nothing runs when there is no handler.
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (isPreviewActive()) {
                    device.setFocusArea(x, y, activeRect, width, height, centered, disablePrevResultsAfterFocus);
                }
            }
        });
    }

    @Override
    public void setMeteringArea(final int x, final int y, final Rect activeRect, final int width, final int height, final boolean centered) {
        // Same handling as setFocusArea.
        postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (isPreviewActive()) {
                    device.setMeteringArea(x, y, activeRect, width, height, centered);
                }
            }
        });
    }

    /**
     * The listener, parameter and config calls below pass through to the current device with no
     * state check.
     */
    @Override
    public boolean removePreviewFrameListener(CameraApi.PreviewFrameListener frameListener) {
        return device.removePreviewFrameListener(frameListener);
    }


    @Override
    public void addPreviewFrameListener(CameraApi.PreviewFrameListener frameListener) {
        device.addPreviewFrameListener(frameListener);
    }

    @Override
    public synchronized void addEventListener(CameraApi.CameraEventListener eventListener) {
        device.addEventListener(eventListener);
    }

    @Override
    public synchronized void addStateListener(CameraApi.PreviewStateListener stateListener) {
        device.addStateListener(stateListener);
    }

    @Override
    public synchronized void addMessageListener(CameraApi.MessageListener messageListener) {
        device.addMessageListener(messageListener);
    }

    @Override
    public void addStateChangeListener(CameraApi.StateChangeListener statusListener) {
        device.addStateChangeListener(statusListener);
    }

    @Override
    public synchronized void addShutterListener(CameraApi.ShutterListener callback) {
        device.addShutterListener(callback);
    }

    @Override
    public synchronized void addOnAutoFocusListener(AutoFocusListener autoFocusListener) {
        device.addOnAutoFocusListener(autoFocusListener);
    }

    @Override
    public synchronized void removeOnAutoFocusListener(AutoFocusListener autoFocusListener) {
        device.removeOnAutoFocusListener(autoFocusListener);
    }

    @Override
    public FocusExposureHost getRenderer() {
        // Returns the state-aware wrapper instead of the device's renderer, so focus locks
        // requested through it respect the current state.
        return focusControl;
    }

    @Override
    public Handler getCameraHandler() {
        return device.getCameraHandler();
    }

    @Override
    public synchronized void setDisplayOrientation(int orientation) {
        // Applied only while a session is open. That covers OPENED, STARTING_PREVIEW, PREVIEWING,
        // CAPTURING, FOCUSING and STOPPING_PREVIEW but not PREPARED; in other states the
        // orientation is dropped.
        if (hasOpenSession()) {
            device.setDisplayOrientation(orientation);
        }
    }

    @Override
    public int getZoom() {
        return device.getZoom();
    }

    @Override
    public Camera.Parameters getParameters() {
        return device.getParameters();
    }

    @Override
    public void setZoom(int zoom) {
        device.setZoom(zoom);
    }

    @Override
    public void setPictureRotation(int exposure) {
        device.setPictureRotation(exposure);
    }

    @Override
    public void runOnCameraThread(Runnable runnable) {
        device.runOnCameraThread(runnable);
    }

    @Override
    public synchronized boolean isCameraOpen() {
        return device.isCameraOpen();
    }

    @Override
    public synchronized boolean hasPreviewConfig() {
        return device.hasPreviewConfig();
    }

    @Override
    public synchronized boolean hasPictureConfig() {
        return device.hasPictureConfig();
    }

    @Override
    public synchronized boolean isPreviewConfigActive() {
        return device.isPreviewConfigActive();
    }

    @Override
    public synchronized boolean isPictureConfigActive() {
        return device.isPictureConfigActive();
    }

    @Override
    @Nullable
    public synchronized String getPreviewConfigId() {
        return device.getPreviewConfigId();
    }

    @Override
    @Nullable
    public synchronized String getPictureConfigId() {
        return device.getPictureConfigId();
    }

    public String getState() {
        return state.get();
    }

    public boolean isCameraImpl2() {
        return device instanceof CameraImpl2;
    }

    public synchronized boolean isPreviewActive() {
        return isInAnyState("PREVIEWING", "FOCUSING");
    }

    public final synchronized boolean isPreviewingCheck() {
        return isPreviewing();
    }

    /**
     * False in IDLE, OPENING and CLOSING, so a second close queued behind the first waits while
     * CLOSING.
     */
    public synchronized boolean canClose() {
        return isNotInAnyState("IDLE", "OPENING", "CLOSING");
    }

    public final synchronized boolean isPreviewingSynced() {
        return isPreviewing();
    }

    public synchronized boolean isActiveSession() {
        return isInAnyState("OPENED", "PREPARED", "PREVIEWING", "FOCUSING", "CAPTURING");
    }

    public synchronized boolean isSurfaceAllowed() {
        return isNotInAnyState("IDLE", "OPENING", "CLOSING");
    }

    public synchronized boolean canCapture() {
        return isPreviewing();
    }

    /**
     * True in every state except IDLE and OPENING.
     */
    public synchronized boolean canOpen() {
        return isNotInAnyState("IDLE", "OPENING");
    }

    public synchronized boolean canStopPreview() {
        return isPreviewing();
    }

    public synchronized boolean isPreparedOrPreviewing() {
        return isInAnyState("OPENED", "PREPARED") || isPreviewing();
    }

    public synchronized boolean isPrepared() {
        return isInAnyState("PREPARED");
    }

    public synchronized boolean isPreviewing() {
        return isInAnyState("PREVIEWING", "FOCUSING");
    }

    /**
     * States with a device operation in flight; CAPTURING counts as busy while FOCUSING does not.
     */
    public synchronized boolean isBusy() {
        return isInAnyState("OPENING", "STARTING_PREVIEW", "STOPPING_PREVIEW", "CAPTURING", "CLOSING");
    }

    public synchronized boolean hasOpenSession() {
        return isInAnyState("OPENED", "STARTING_PREVIEW", "PREVIEWING", "CAPTURING", "FOCUSING", "STOPPING_PREVIEW");
    }


    /**
     * Reads state again for each candidate; an empty argument list returns false.
     */
    public boolean isInAnyState(String... validState) {
        for (String s : validState) {
            if (state.get().equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty argument list returns true.
     */
    public boolean isNotInAnyState(String... validState) {
        for (String s : validState) {
            if (s.equals(state.get())) {
                return false;
            }
        }
        return true;
    }

    public synchronized void changeBaseCamera(CameraApi device, Runnable runnable) {
        // Waits until the state is IDLE, then rebinds and runs the optional callback on the camera
        // handler. From then on getCameraHandler returns the new device's handler, so the
        // executor's next repost and later actions go there.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StateCamera", "Execute change baseCamera action.");
                }
                bindDevice(device);

                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public boolean isEnabled() {
                return isInAnyState("IDLE");
            }

            @Override
            public String toString() {
                return "Change BaseCamera";
            }
        });
    }

    @Override
    public CameraApi.ParamsBuilder getParamsBuilder() {
        return device.getParamsBuilder();
    }


    /**
     * The add happens inside a runnable posted to the camera handler, so queueing and starting the
     * executor happen on that handler's thread. An idle executor is started inline; a running one
     * picks the action up through its own reposting. With no handler the action is silently
     * dropped.
     */
    public final void enqueueAction(final CameraAction cameraAction) {

        Handler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("StateCamera", "addCameraAction :" + cameraAction.toString() + "  curr state:" + state);
                    }
                    actions.add(cameraAction);
                    if (!executor.running.get()) {
                        executor.running.set(true);
                        executor.run();
                    }
                }
            });
        }

    }

    /**
     * Posts directly, bypassing the action queue and its guards; nothing runs when there is no
     * handler.
     */
    public void postToWorkerThread(Runnable runnable) {
        Handler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.post(runnable);
        }

    }

    /**
     * Removes every pending callback and message on the camera handler, including the executor's
     * next repost and actions not yet added. It then marks the executor stopped so the next
     * enqueueAction restarts it.
     */
    public synchronized void clearActions() {
        actions.clear();
        if (getCameraHandler() != null) {
            getCameraHandler().removeCallbacksAndMessages(null);
        }
        executor.running.set(false);
    }

    /**
     * No transition is rejected, so each caller checks the current state itself where that
     * matters.
     */
    public final void transitionTo(String newState) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("StateCamera", "Camera state change from " + state.get() + " to " + newState);
        }
        this.state.set(newState);

    }

    /**
     * One queued request: isEnabled is its state guard and execute does the work. createdAt is set
     * when the caller builds the action, before it is posted, and starts the timeout clock.
     */
    public abstract static class CameraAction {
        public long createdAt = System.currentTimeMillis();

        public abstract void execute();

        public abstract boolean isEnabled();

        // An action that stays disabled for more than a second is dropped from the queue.
        public boolean isTimedOut() {
            // Example: built at 5000 ms and still disabled at 6001 ms gives 1001 > 1000, so it is
            // dropped; at exactly 6000 ms it is kept.
            return System.currentTimeMillis() - createdAt > 1000L;
        }
    }

    // Runs queued actions one at a time on the camera handler, in order.
    public class ActionExecutor implements Runnable {
        /**
         * True from when enqueueAction starts the executor until the queue is empty or no handler
         * exists, which stops a second executor chain from starting.
         */
        public volatile AtomicBoolean running = new AtomicBoolean(false);

        @Override
        public void run() {
            // Peeks rather than polls, so a disabled action stays at the head and blocks every
            // action behind it until it is enabled or times out.
            CameraAction action = actions.peek();
            try {
                long start = Clock.now();
                boolean enabled = false;
                if (action != null) {
                    enabled = action.isEnabled();
                    if (CameraLog.isEnabled() && enabled) {
                        CameraLog.logVerbose("StateCamera",
                                "check camera action:" + action.toString() + " enabled is " + enabled);
                    }

                    if (enabled) {
                        action.execute();
                        // execute may empty the queue, for example through clearActions, so the
                        // head is removed only if this action is still queued; removeFirst on an
                        // empty deque would throw.
                        if (actions.contains(action)) {
                            actions.removeFirst();
                        }
                    } else if (action.isTimedOut()) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logWarn("StateCamera", "Action[" + action + "] timeout.");
                        }
                        if (actions.contains(action)) {
                            actions.removeFirst();
                        }

                    }
                }

                Handler cameraHandler = getCameraHandler();
                // The executor reposts itself instead of looping, so callbacks and other posts on
                // the handler can run between attempts and change the state the next guard reads.
                if (cameraHandler == null || actions.isEmpty()) {

                    running.set(false);
                } else {
                    cameraHandler.post(this);
                }

                if (CameraLog.isEnabled() && enabled) {
                    CameraLog.logVerbose("StateCamera",
                            "run ActionExecutor action name:" + action + " cost time:" + (Clock.now() - start));
                }
            } catch (Exception e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause("StateCamera", " camera action error:", e);
                }
                // A throwing action is removed wherever it sits, so one failure does not block the
                // queue; scheduling then continues as on the normal path.
                actions.remove(action);
                Handler cameraHandler = getCameraHandler();
                if (cameraHandler == null || actions.isEmpty()) {
                    running.set(false);
                } else {
                    cameraHandler.post(this);
                }
            }


        }
    }

    public class FocusControlWrapper implements FocusExposureHost {

        /**
         * Renderer of the device bound when this wrapper was built; every call except lockAeAf is
         * forwarded unchanged.
         */
        public final FocusExposureHost delegate;

        public FocusControlWrapper(@NonNull FocusExposureHost delegate) {
            this.delegate = delegate;
        }

        @Override
        public void cancelAutoFocus() {
            delegate.cancelAutoFocus();
        }

        @Override
        public void lockAeAf(boolean lock) {

            // Lock requests are ignored and only logged in IDLE, OPENING and CLOSING; every other
            // state forwards them.
            if (isInAnyState("IDLE", "OPENING", "CLOSING")) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("StateCamera", "lockAeAf operation is not supported in the current state," + state);
                }
            } else {
                delegate.lockAeAf(lock);
            }
        }

        @Override
        public void cancelFocusTrigger() {
            delegate.cancelFocusTrigger();

        }

        @Override
        public AutoFocusListener getFocusManager() {
            return delegate.getFocusManager();
        }

        @Override
        public void setFocusCallback(FocusCallback focusCallback) {
            delegate.setFocusCallback(focusCallback);
        }

        @Override
        public boolean applyFocusParameters(boolean isFocusControlSupported, boolean isContinuousFocusRequested, List<ViewportInfo> focusAreas, boolean updateFocusParams, List<ViewportInfo> meteringAreas, boolean updateMeteringParams, String config) {
            return delegate.applyFocusParameters(isFocusControlSupported, isContinuousFocusRequested, focusAreas, updateFocusParams, meteringAreas, updateMeteringParams, config);
        }

    }
}
