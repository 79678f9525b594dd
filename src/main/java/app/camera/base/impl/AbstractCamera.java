/*
 * Base camera that owns a dedicated HandlerThread for camera work, holds the preview, picture and
 * active configurations, and fans events out to registered listener lists. The constructor starts
 * the thread, so cameraHandler is ready at once. runOnCameraThread and runOnCameraThreadDelayed
 * post work onto it. release closes the camera and then stops the thread from inside it, after
 * which any post is silently dropped. Preview frames go through dispatchPreviewFrame, which
 * iterates a snapshot of the frame listeners; the snapshot is rebuilt only after an add or remove
 * marks it dirty under listenerLock. The other listener lists are plain ArrayLists walked by index
 * in registration order.
 */
package app.camera.base.impl;

import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import camera.params.CameraConfig;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import app.camera.util2.CameraLog;
import app.camera.diagnostics.StatisticsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of the {@link CameraApi}
 *
 */
public abstract class AbstractCamera implements CameraApi {

    /**
     * Handler and device callback related fields
     */
    public Handler cameraHandler;
    /**
     * Set together with cameraHandler by startCameraThread and cleared together by
     * stopCameraThread; runOnCameraThread compares it with the current thread to decide whether to
     * run inline.
     */
    public HandlerThread cameraThread;
    /**
     * Static, so every instance shares it; it is constructed open, so block() returns at once
     * until something calls close().
     */
    public static final ConditionVariable cameraReady = new ConditionVariable(true);

    /**
     * Configuration
     */
    public CameraConfig previewConfig;
    public CameraConfig pictureConfig;
    /**
     * The configuration in use; isCameraOpen treats non-null as open, and isPreviewConfigActive
     * and isPictureConfigActive compare it by reference with previewConfig and pictureConfig.
     */
    public CameraConfig activeConfig;

    /**
     * Callbacks
     */
    public List<MessageListener> messageListeners = new ArrayList<>();
    public List<CameraEventListener> eventListeners = new ArrayList<>();
    public List<PreviewStateListener> stateListeners = new ArrayList<>();
    public List<PreviewFrameListener> previewFrameListeners = new ArrayList<>();
    /**
     * Snapshot of previewFrameListeners read by dispatchPreviewFrame; it is rebuilt, under
     * listenerLock, only when frameListenersDirty is set.
     */
    public List<PreviewFrameListener> pendingFrameListeners = new ArrayList<>();
    public List<AutoFocusListener> autoFocusListeners = new ArrayList<>();
    public List<ShutterListener> shutterListeners = new ArrayList<>();

    public List<CameraApi.StateChangeListener> stateChangeListeners = new ArrayList<>();

    /**
     * Filled by addConfig in insertion order and searched by findConfig.
     */
    public List<CameraConfig> availableConfigs = new ArrayList<>();

    /**
     * Volatile so the frame thread sees a set flag without taking the lock on every frame; adding
     * or removing a frame listener sets it, and dispatch clears it after copying.
     */
    public volatile boolean frameListenersDirty = false;
    /**
     * Guards previewFrameListeners, the snapshot rebuild and the dirty flag.
     */
    public final Object listenerLock = new Object();


    public AbstractCamera() {
        // The main-looper handler is created but not kept.
        new Handler(Looper.getMainLooper());
        // Starting the thread here means cameraHandler is non-null from construction until
        // stopCameraThread runs.
        startCameraThread();
    }



    /**
     * Delivers one frame to every frame listener in registration order, on whatever thread calls
     * it.
     */
    @WorkerThread
    public void dispatchPreviewFrame(byte[] data, int offset, int length) {
        // Double-checked: the unlocked read skips the lock on the common path, and the locked
        // re-check stops two callers from both rebuilding. Example: after adding A and B the flag
        // is true, the next frame copies [A, B] and clears it, and later frames iterate that copy
        // without locking.
        if (frameListenersDirty) {
            synchronized (listenerLock) {
                if (frameListenersDirty) {
                    pendingFrameListeners.clear();
                    if (previewFrameListeners != null) {
                        pendingFrameListeners.addAll(previewFrameListeners);
                    }
                    frameListenersDirty = false;
                }
            }
        }

        // Iterating the copy lets the main thread add or remove listeners mid-frame without
        // changing this loop; such changes reach listeners from the next frame on.
        for (int i = 0; i < pendingFrameListeners.size(); i++) {
            pendingFrameListeners.get(i).onPreviewFrame(data, offset, length);
        }
    }

    @MainThread
    public void startCameraThread() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("AbsBaseCamera", "Start camera thread.");
        }
        // start() must come before getLooper(), which waits until the new thread has prepared its
        // looper.
        cameraThread = new HandlerThread("MTCameraThread");

        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("AbsBaseCamera", "startCameraThread cameraHandler obj:" + cameraHandler);
        }

    }


    @MainThread
    public void stopCameraThread() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("AbsBaseCamera", "Stop camera thread.");
        }
        if (cameraThread == null) {
            return;
        }
        // quitSafely, available from API 18, still runs messages already due and drops only later
        // ones; older releases fall back to quit, which drops everything pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }

        // Clearing both turns runOnCameraThread, runOnCameraThreadDelayed and removeCameraCallback
        // into no-ops afterwards, and lets startCameraThread create a fresh thread.
        cameraThread = null;
        cameraHandler = null;
    }

    /***
     * Getter / Setter
     */

    @Override
    public Handler getCameraHandler() {
        return cameraHandler;
    }

    /**
     * The scene mode of the preview config serves as its id; null when no preview config is set.
     */
    @Override
    @Nullable
    public String getPreviewConfigId() {
        return previewConfig != null ? previewConfig.getSceneMode() : null;
    }

    @Override
    @Nullable
    public String getPictureConfigId() {
        return pictureConfig != null ? pictureConfig.getSceneMode() : null;
    }


    /**
     * Callback Interfaces
     */

    @Override
    @MainThread
    public void addEventListener(CameraEventListener l) {
        // Null and already-registered listeners, compared by equals, are ignored, so a listener is
        // called at most once per event; the other add methods follow the same rule.
        if (l != null && !eventListeners.contains(l)) {
            eventListeners.add(l);
        }
    }

    /**
     * Marks the snapshot dirty only when something is actually removed; returns false for null or
     * an unknown listener.
     */
    @Override
    public boolean removePreviewFrameListener(PreviewFrameListener l) {
        synchronized (listenerLock) {
            if (l != null && previewFrameListeners.contains(l)) {
                frameListenersDirty = true;
                return previewFrameListeners.remove(l);
            }
            return false;
        }
    }

    @Override
    public void addPreviewFrameListener(PreviewFrameListener l) {
        synchronized (listenerLock) {
            // Dirty is set only on a real insertion, so re-adding the same listener does not force
            // a snapshot rebuild.
            if (l != null && !previewFrameListeners.contains(l)) {
                previewFrameListeners.add(l);
                frameListenersDirty = true;
            }
        }
    }

    @Override
    public void addShutterListener(ShutterListener l) {
        if (l != null && !shutterListeners.contains(l)) {
            shutterListeners.add(l);
        }
    }

    @Override
    @MainThread
    public void addStateListener(PreviewStateListener l) {
        if (l != null && !stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    @Override
    public void runOnCameraThread(Runnable r) {
        // Local copy, so a concurrent stopCameraThread that nulls the field cannot cause a null
        // dereference between the check and the post; with no thread, the runnable is dropped.
        Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null) {
            // When already on the camera thread, the runnable runs synchronously instead of
            // queueing behind other messages.
            if (Thread.currentThread() == cameraThread) {
                r.run();
            } else {
                cameraHandler.post(r);
            }

        }
    }



    /**
     * Reference comparison; when neither config is set, both are null and this returns true.
     */
    @Override
    public boolean isPreviewConfigActive() {
        return activeConfig == previewConfig;
    }

    @Override
    public void addMessageListener(MessageListener l) {
        if (l != null && !messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    @Override
    public void addStateChangeListener(StateChangeListener l) {
        if (l != null && !stateChangeListeners.contains(l)) {
            stateChangeListeners.add(l);
        }
    }

    @Override
    public void addOnAutoFocusListener(AutoFocusListener l) {
        if (l != null && !autoFocusListeners.contains(l)) {
            autoFocusListeners.add(l);
        }
    }


    @Override
    public boolean hasPreviewConfig() {
        return previewConfig != null;
    }

    @Override
    public boolean hasPictureConfig() {
        return pictureConfig != null;
    }



    /**
     * No duplicate check, so for a repeated scene mode findConfig returns the config added first.
     */
    public void addConfig(CameraConfig cc) {
        availableConfigs.add(cc);
    }

    public void setPreviewConfig(CameraConfig cc) {
        previewConfig = cc;
    }

    public void setPictureConfig(CameraConfig cc) {
        pictureConfig = cc;
    }

    @Override
    @MainThread
    public void release() {
        // Closing first relies on isCameraOpen, which means a non-null activeConfig.
        if (isCameraOpen()) {
            closeCamera();
        }
        // Stopping is queued on the camera thread, so work posted before release still runs first;
        // if the thread is already gone, nothing happens.
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose("AbsBaseCamera", "Release camera.");
                }
                stopCameraThread();
            }
        });
    }

    /**
     * Removes only pending posts of this exact Runnable instance.
     */
    public void removeCameraCallback(Runnable r) {
        Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null) {
            cameraHandler.removeCallbacks(r);
        }
    }

    @Override
    public void removeOnAutoFocusListener(AutoFocusListener l) {
        if (l != null) {
            autoFocusListeners.remove(l);
        }
    }



    @Override
    public boolean isPictureConfigActive() {
        return activeConfig == pictureConfig;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Event dispatch methods. These notify all camera callbacks.
     */

    public void notifyBeforeStartPreview() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onBeforeStartPreview(this);
        }
    }

    public void notifyAfterCameraStartPreview() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).afterCameraStartPreview(this);
        }
    }

    public void notifyStopPreviewDone() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onStopPreviewDone(this);
        }
    }

    public void notifyPreviewPrepared() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onPreviewPrepared(this);
        }
    }

    public void notifyCameraOpenSucceeded(@NonNull CameraConfig config) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onCameraOpenSucceeded(this, config);
        }
    }

    public void notifyCameraOpenFailed(@NonNull String error) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onCameraOpenFailed(this, error);
        }
    }

    public void notifyFlashModeApplied(String flashMode) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onFlashModeApplied(flashMode);
        }
    }

    public void notifyFocusModeApplied(String focusMode) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onFocusModeApplied(focusMode);
        }
    }

    public void notifyCameraRelease() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onCameraRelease(this);
        }
    }

    public void notifyBeforeStopPreview() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onBeforeStopPreview(this);
        }
    }


    public void notifyCameraOpened() {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onCameraOpened();
        }
    }

    public void notifyPictureSizeChanged(PictureSize currentSize) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onPictureSizeChanged(currentSize);
        }
    }
    public void notifyPreviewSizeChanged(PreviewSize currentSize) {
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onPreviewSizeChanged(currentSize);
        }
    }

    public void notifyShutter() {
        for (int i = 0; i < shutterListeners.size(); i++) {
            shutterListeners.get(i).onShutter();
        }

    }

    public void notifyAutoFocusCanceled() {
        for (int i = 0; i < autoFocusListeners.size(); i++) {
            autoFocusListeners.get(i).onAutoFocusCanceled();
        }

    }

    public void notifyAutoFocusFailed() {
        for (int i = 0; i < autoFocusListeners.size(); i++) {
            autoFocusListeners.get(i).onAutoFocusFailed();
        }
    }

    public void notifyAutoFocusSuccess() {
        for (int i = 0; i < autoFocusListeners.size(); i++) {
            autoFocusListeners.get(i).onAutoFocusSuccess();
        }
    }

    public void notifyAutoFocus(boolean success) {
        for (int i = 0; i < autoFocusListeners.size(); i++) {
            autoFocusListeners.get(i).onAutoFocusChanged(success);
        }
    }

    /**
     * Finishes the EGL reporter from StatisticsHolder before any state listener is told of the
     * captured frame.
     */
    public void notifyFrameCaptured(PictureInfo pictureSize) {
        StatisticsHolder.getReporter().getEglReporter().finish();
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onFrameCaptured(pictureSize);
        }
    }
    public void notifyPreviewStarted() {
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onPreviewStarted();
        }
    }

    public void notifyTakePictureFailed() {
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onTakePictureFailed();
        }
    }

    public void notifyBeforeTakePicture() {
        for (int i = 0; i < stateListeners.size(); i++) {
            stateListeners.get(i).onBeforeTakePicture();
        }
    }

    public void notifyStateChanged(boolean state) {
        // The size is read once, so listeners added during dispatch wait for the next change; the
        // other notify loops re-read the size on each pass and would reach them.
        int n = stateChangeListeners.size();
        for (int i = 0; i < n; i++) {
            stateChangeListeners.get(i).onStateChanged(state);
        }
    }

    /**
     * Reads the live list, not the snapshot, so it reflects an add or remove before the next frame
     * arrives.
     */
    public boolean hasPreviewFrameListeners() {
        return !previewFrameListeners.isEmpty();
    }

    /**
     * Linear search in insertion order for an exact, case-sensitive scene-mode match; returns null
     * when none matches, including for a null mode. A stored config whose scene mode is null
     * throws NullPointerException here.
     */
    public CameraConfig findConfig(String mode) {

        for (CameraConfig cc : availableConfigs) {
            if (cc.getSceneMode().equals(mode)) {
                return cc;
            }
        }

        return null;
    }

    @Override
    public boolean isCameraOpen() {
        return activeConfig != null;
    }


    @AnyThread
    public void notifyWarningMessage(String msg) {
        for (int i = 0; i < messageListeners.size(); i++) {
            messageListeners.get(i).onWarning(msg);
        }
    }

    public void notifyMessage(String msg) {
        for (int i = 0; i < messageListeners.size(); i++) {
            messageListeners.get(i).onMessage(msg);
        }
    }



    /**
     * Unlike runOnCameraThread, this always posts, even from the camera thread, and the runnable
     * is dropped when the thread is stopped.
     */
    public void runOnCameraThreadDelayed(Runnable r, long millis) {
        Handler cameraHandler = this.cameraHandler;
        if (cameraHandler != null) {
            cameraHandler.postDelayed(r, millis);
        }

    }


}
