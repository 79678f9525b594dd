/*
 * Wraps another CameraApi and tracks the camera's lifecycle in a State value, so that commands run
 * only in states where they fit. Parameter-setting, stop-preview, start-preview, close and release
 * requests become CameraAction objects. These are kept in a deque and run one at a time, in order,
 * by ActionRunner on the delegate's camera handler. An action waits at the head until its
 * canExecute check passes or it is more than 1000 ms old. The constructor registers this object
 * for the delegate's error, state, picture and autofocus callbacks, and those callbacks move the
 * state; other calls go to the delegate directly, some only in certain states.
 */
package com.renvozo.library.account.camera.library.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.util.MeltaZaLog;

import app.camera.controller.CameraApi;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class StateCamera implements CameraApi,
        CameraApi.CameraStateListener,
        CameraApi.CameraErrorListener,
        CameraApi.PictureListener,
        CameraApi.AutoFocusListener {
    /**
     * Every forwarded call and every queued action ends up here; the actions reach it through
     * getDelegate.
     */
    public CameraApi cameraDelegate;

    /**
     * Pending actions, head first. Adds happen in runnables posted to the camera handler, where
     * the runner also reads and removes them.
     */
    public ArrayDeque<CameraAction> actions = new ArrayDeque<>();
    public ActionRunner actionRunner = new ActionRunner();


    public enum State {
        /**
         * 相机处于空闲状态。没有初始化预览。无法进行拍照。
         */
        IDLE,

        /**
         * 尝试打开相机中。
         */
        OPENING,

        /**
         * 相机已经打开，可以操作相机配置设置。没有开始预览。
         */
        OPENED,

        /**
         * 相机配置初始化完成，还没开始预览。不能拍照。
         */
        PREPARED,

        /**
         * STARTING_PREVIEW, STOPPING_PREVIEW and CLOSING are set by queued actions just before
         * they call the delegate, and CAPTURING is set by configureCamera; isBusy treats these and
         * OPENING as transitional.
         */
        STARTING_PREVIEW,
        PREVIEWING,
        STOPPING_PREVIEW,
        CAPTURING,
        FOCUSING,
        CLOSING
    }

    public volatile AtomicReference<State> state = new AtomicReference<>(State.IDLE);

    /**
     * Registering as a listener is what lets the delegate's callbacks drive the state; without it,
     * only queued actions would change the state.
     */
    public StateCamera(CameraApi cameraApi) {
        new Handler(Looper.getMainLooper());
        this.cameraDelegate = cameraApi;
        cameraApi.addOnCameraErrorListener(this);
        cameraApi.addOnCameraStateChangedListener(this);
        cameraApi.addOnTakeJpegPictureListener(this);
        cameraApi.addOnAutoFocusListener(this);
    }

    /**
     * One queued command. canExecute is checked each time the runner finds the action at the head;
     * execute runs at most once, and the runner then removes the action.
     */
    public abstract static class CameraAction {
        /**
         * Taken when the action object is created, that is when the command is requested, not when
         * it reaches the head; time spent waiting behind other actions counts toward the 1000 ms
         * limit.
         */
        public long createdAt = System.currentTimeMillis();

        public boolean isTimedOut() {
            // For example, an action created at t=5000 ms and still blocked at t=6001 is timed
            // out, while at t=6000 it is not.
            return System.currentTimeMillis() - createdAt > 1000L;
        }

        public abstract void execute();

        public abstract boolean canExecute();
    }

    /**
     * Handles the head action once per run and reposts itself while actions remain, so a blocked
     * head is checked again on each pass through the handler's queue, and the actions behind it
     * wait.
     */
    public class ActionRunner implements Runnable {
        /**
         * True while a runner is posted or running; enqueueAction posts a new runner only when it
         * is false.
         */
        public volatile AtomicBoolean scheduled = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                CameraAction current = actions.peek();
                if (current != null) {
                    if (current.canExecute()) {
                        current.execute();
                        // Removes the head only if the action is still queued, so if the deque was
                        // cleared while execute ran, nothing is removed.
                        if (actions.contains(current)) {
                            actions.removeFirst();
                        }
                    } else if (current.isTimedOut()) {
                        MeltaZaLog.warn("Action[" + current + "] timeout.");
                        if (actions.contains(current)) {
                            actions.removeFirst();
                        }
                    }
                }

                Handler cameraHandler = getCameraHandler();
                if (cameraHandler != null && !actions.isEmpty()) {
                    cameraHandler.post(this);
                } else {
                    // Clearing the flag when the queue is empty or there is no handler lets the
                    // next enqueueAction post the runner again.
                    scheduled.set(false);
                }
            } catch (Exception e) {
                // An exception from canExecute or execute is logged, and the runner is not
                // reposted on that pass.
                MeltaZaLog.error(e.toString(), e);
            }
        }
    }

    /**
     * Logs the old and the new state and stores the new one; it does not check whether the
     * transition is allowed.
     */
    public final void setState(State state) {
        MeltaZaLog.debug("Camera state change from " + this.state.get() + " to " + state);
        this.state.set(state);
    }

    public State getState() {
        return this.state.get();
    }

    /**
     * With no camera handler the action is dropped. The action is added on the camera handler,
     * where the runner runs, and the scheduled flag keeps more than one runner from being posted
     * at a time.
     */
    public final void enqueueAction(final CameraAction action) {
        final Handler cameraHandler = getCameraHandler();
        if (cameraHandler == null) {
            return;
        }
        // The add and the flag check run on the handler thread, in order with the runner's own
        // reads and removals of the deque.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                actions.add(action);
                if (!actionRunner.scheduled.get()) {
                    actionRunner.scheduled.set(true);
                    cameraHandler.post(actionRunner);
                }
            }
        });
    }

    public synchronized boolean isPreviewing2() {
        return isInStates(State.PREVIEWING, State.FOCUSING);
    }

    /**
     * Used by the close action: closing waits while the camera is IDLE, still OPENING or already
     * CLOSING.
     */
    public synchronized boolean canClose() {
        return isNotInStates(State.IDLE, State.OPENING, State.CLOSING);
    }

    /**
     * With no states given, this returns true, while isInStates returns false in the same case.
     */
    public boolean isNotInStates(State... states) {
        for (State state : states) {
            if (this.state.get() == state) {
                return false;
            }
        }

        return true;
    }

    public boolean isInStates(State... states) {
        for (State state : states) {
            if (this.state.get() == state) {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean isPrepared() {
        return isInStates(State.PREPARED);
    }

    public synchronized boolean canStopPreview() {
        return isPreviewingOrFocusing();
    }

    public synchronized boolean canCapture() {
        return isPreviewingOrFocusing();
    }

    public synchronized boolean isOpenable() {
        return isNotInStates(State.IDLE, State.OPENING);
    }

    public synchronized boolean isOpened() {
        return isInStates(State.OPENED);
    }

    /**
     * Same check as canClose; it gates the two preview surface setters.
     */
    public synchronized boolean isIdleOrTransient() {
        return isNotInStates(State.IDLE, State.OPENING, State.CLOSING);
    }

    public synchronized boolean isPreviewingOrFocusing() {
        return isInStates(State.PREVIEWING, State.FOCUSING);
    }

    public synchronized boolean isBusy() {
        return isInStates(State.OPENING, State.STARTING_PREVIEW, State.STOPPING_PREVIEW, State.CAPTURING, State.CLOSING);
    }

    public synchronized boolean isOpenedOrPrepared() {
        return isInStates(State.OPENED, State.PREPARED, State.PREVIEWING);
    }

    @Override
    public synchronized void onError(MTCamera.CameraError error) {
        // A failed stop goes back to PREVIEWING, where a new stop action can execute; a failed
        // start goes back to PREPARED, where the start action can execute. Other errors leave the
        // state as it is.
        switch (error) {
            case STOP_PREVIEW_ERROR: {
                setState(State.PREVIEWING);
                break;
            }
            case START_PREVIEW_ERROR: {
                setState(State.PREPARED);
                break;
            }
        }

    }

    @Override
    public synchronized void onCameraOpened(CameraApi camera) {
        setState(State.PREVIEWING);
    }

    @Override
    public synchronized void onCameraStarted(CameraApi camera) {
        setState(State.IDLE);
    }

    @Override
    public synchronized void onPreviewReady(CameraApi camera) {

    }

    @Override
    public synchronized void onAutoFocusStart() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onAutoFocusEnd() {
        if (state.get() == State.PREVIEWING) {
            setState(State.FOCUSING);
        }
    }

    /**
     * An autofocus move or cancel while FOCUSING returns to PREVIEWING; in any other state it is
     * ignored.
     */
    @Override
    public synchronized void onAutoFocusMove() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onAutoFocusCancel() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onPictureStart() {

    }

    /**
     * PREVIEWING is set first because the action queued by stopPreview can only execute in
     * PREVIEWING or FOCUSING.
     */
    @Override
    public synchronized void onPictureEnd() {
        setState(State.PREVIEWING);
        stopPreview();
    }

    @Override
    public synchronized void onPictureFinished() {

    }

    @Override
    public synchronized void onPictureCaptured(MTCamera.PictureInfo picture) {

    }

    @Override
    public synchronized void setLongParameter(final String key, final long value) {
        MeltaZaLog.debug("Add camera action: openCamera");
        // Always executable, so it runs as soon as it reaches the head; it moves the state to
        // OPENING before passing the key and value to the delegate.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                changeStateOf(StateCamera.this, State.OPENING);
                getDelegate(StateCamera.this).setLongParameter(key, value);
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public synchronized void onCameraClosed(CameraApi camera) {
        setState(State.PREPARED);
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        // Forwarded only outside IDLE, OPENING and CLOSING. A null holder, which detaches the
        // surface, also moves the state to OPENED, while any other holder leaves the state
        // unchanged.
        if (isIdleOrTransient()) {
            cameraDelegate.setPreviewDisplay(holder);
            if (holder == null) {
                setState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Same rule as setPreviewDisplay, for a texture target.
        if (isIdleOrTransient()) {
            cameraDelegate.setPreviewTexture(surfaceTexture);
            if (surfaceTexture == null) {
                setState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void setDisplayOrientation(int degrees) {
        // Applied only in OPENED; in other states the degrees are dropped, not kept for later.
        if (isOpened()) {
            cameraDelegate.setDisplayOrientation(degrees);
        }
    }

    @Override
    public synchronized void stopPreview() {
        MeltaZaLog.debug("Add camera action: stopPreview");
        // The action waits for PREVIEWING or FOCUSING, moves to STOPPING_PREVIEW and calls the
        // delegate; onCameraPrepared then finishes the stop by moving to PREPARED.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                MeltaZaLog.debug("Execute stop preview action.");
                // If the state has left PREVIEWING and FOCUSING after canExecute passed, the
                // delegate is still called but the state is not changed.
                if (isPreviewingOrFocusing()) {
                    changeStateOf(StateCamera.this, State.STOPPING_PREVIEW);
                }
                getDelegate(StateCamera.this).stopPreview();
            }

            @Override
            public boolean canExecute() {
                return canStopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    @Override
    public synchronized void startPreview() {
        MeltaZaLog.debug("Add camera action: startPreview");
        // Runs only from PREPARED, e.g. after a finished stop or a failed start, and marks
        // STARTING_PREVIEW before calling the delegate.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                MeltaZaLog.debug("Execute start preview action.");
                changeStateOf(StateCamera.this, State.STARTING_PREVIEW);
                getDelegate(StateCamera.this).startPreview();
            }

            @Override
            public boolean canExecute() {
                return isPrepared();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode mode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode mode) {

    }

    @Override
    public synchronized void onCameraSwitched(CameraApi camera) {
    }

    @Override
    public synchronized void configureCamera(int rotation, boolean flipHorizontal, boolean flipVertical) {
        // Allowed only while previewing or focusing. CAPTURING is set before the delegate call, so
        // canCapture fails and a second call is ignored until a callback such as onPictureEnd
        // moves the state back.
        if (canCapture()) {
            setState(State.CAPTURING);
            cameraDelegate.configureCamera(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public synchronized void onCameraInfoChanged(CameraApi camera, @NonNull CameraInfoImpl cameraInfo) {
        setState(State.OPENED);
    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize) {

    }

    @Override
    public void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize) {

    }

    @Override
    public synchronized void onCameraError(CameraApi camera, @NonNull MTCamera.CameraError error) {
        // Any error reported here sends the state to IDLE, where the close action waits and the
        // surface setters are ignored.
        setState(State.IDLE);
    }

    @Override
    public synchronized void onCameraPrepared(CameraApi camera) {
        // Only a stop in progress finishes here; a prepared callback in any other state leaves the
        // state unchanged.
        if (state.get() == State.STOPPING_PREVIEW) {
            setState(State.PREPARED);
        }

    }

    /**
     * Asks the delegate, unlike isPreviewing2 and isPreviewingOrFocusing, which read the tracked
     * state; the two answers can differ while a transition is in progress.
     */
    @Override
    public synchronized boolean isPreviewing() {
        return cameraDelegate.isPreviewing();
    }

    @Override
    @Nullable
    public synchronized String getCameraId() {
        return cameraDelegate.getCameraId();
    }

    @Override
    public synchronized boolean isCameraOpen() {
        return cameraDelegate.isCameraOpen();
    }

    @Override
    public synchronized boolean isSwitching() {
        return cameraDelegate.isSwitching();
    }

    @Override
    public synchronized boolean isTargetActive() {
        return cameraDelegate.isTargetActive();
    }

    @Override
    @Nullable
    public synchronized String getTargetCameraId() {
        return cameraDelegate.getTargetCameraId();
    }

    @Override
    public SettingsBuilder getSettingsBuilder() {
        return cameraDelegate.getSettingsBuilder();
    }

    /**
     * Focus and metering areas are forwarded only while previewing or focusing. Otherwise they are ignored.
     */
    @Override
    public void setSupportedSizes(List<MTCamera.Area> focusAreas, List<MTCamera.Area> meteringAreas) {
        if (isPreviewing2()) {
            cameraDelegate.setSupportedSizes(focusAreas, meteringAreas);
        }
    }

    @Override
    public void addOnShutterListener(ShutterListener listener) {
        cameraDelegate.addOnShutterListener(listener);
    }

    @Override
    public synchronized void addOnTakeJpegPictureListener(PictureListener listener) {
        cameraDelegate.addOnTakeJpegPictureListener(listener);
    }

    @Override
    public synchronized void addOnCameraStateChangedListener(CameraStateListener listener) {
        cameraDelegate.addOnCameraStateChangedListener(listener);
    }

    @Override
    public synchronized void addOnPreviewFrameListener(PreviewFrameListener listener) {
        cameraDelegate.addOnPreviewFrameListener(listener);
    }

    @Override
    public synchronized void addOnCameraErrorListener(CameraErrorListener listener) {
        cameraDelegate.addOnCameraErrorListener(listener);
    }

    @Override
    public synchronized void addOnAutoFocusListener(AutoFocusListener listener) {
        cameraDelegate.addOnAutoFocusListener(listener);
    }

    @Override
    public synchronized void removeOnAutoFocusListener(AutoFocusListener listener) {
        cameraDelegate.removeOnAutoFocusListener(listener);
    }

    @Override
    public synchronized void removeOnCameraErrorListener(CameraErrorListener listener) {
        cameraDelegate.removeOnCameraErrorListener(listener);
    }

    @Override
    public synchronized void removeOnCameraStateChangedListener(CameraStateListener listener) {
        cameraDelegate.removeOnCameraStateChangedListener(listener);
    }

    @Override
    public synchronized void removeOnPreviewFrameListener(PreviewFrameListener listener) {
        cameraDelegate.removeOnPreviewFrameListener(listener);
    }

    @Override
    public synchronized void removeOnTakeJpegPictureListener(PictureListener listener) {
        cameraDelegate.removeOnTakeJpegPictureListener(listener);
    }

    @Override
    public synchronized void closeCamera() {
        MeltaZaLog.debug("Add camera action: closeCamera");
        // Waits until canClose passes, so a close requested while OPENING waits up to 1000 ms for
        // the open to finish before it is dropped.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                MeltaZaLog.debug("Execute close camera action.");
                changeStateOf(StateCamera.this, State.CLOSING);
                getDelegate(StateCamera.this).closeCamera();

            }

            @Override
            public boolean canExecute() {
                return canClose();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    @Override
    public synchronized void release() {
        // Always executable but still queued, so it runs only after every earlier action has
        // executed or timed out.
        enqueueAction(new CameraAction() {
            @Override
            public void execute() {
                getDelegate(StateCamera.this).release();
            }

            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    @Override
    public Handler getCameraHandler() {
        return cameraDelegate.getCameraHandler();
    }

    /**
     * Empties the queue and removes every callback and message on the camera handler, including a
     * posted runner and any enqueue runnables not yet run. It then clears scheduled so that the
     * next enqueueAction posts the runner again. The handler comes from the delegate, so messages
     * that other code posted there are removed too.
     */
    public synchronized void clearActions() {
        actions.clear();
        getCameraHandler().removeCallbacksAndMessages(null);
        actionRunner.scheduled.set(false);
    }

    /**
     * Used by the anonymous actions to reach the delegate; changeStateOf below serves them the
     * same way for state changes.
     */
    public static CameraApi getDelegate(StateCamera stateCamera) {
        return stateCamera.cameraDelegate;
    }

    public static ArrayDeque getActions(StateCamera stateCamera) {
        return stateCamera.actions;
    }

    public static void changeStateOf(StateCamera stateCamera, State state) {
        stateCamera.setState(state);
    }
}
