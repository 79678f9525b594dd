/*
 * Drives one device camera through the legacy android.hardware.Camera API. It lists the cameras at
 * construction, opens one by id, attaches a SurfaceTexture or SurfaceHolder, sizes and starts the
 * preview, runs area auto focus with a timed fallback, takes JPEG pictures, and pushes parameter
 * changes through a settings builder. Opening, starting and stopping preview, capture and release
 * are queued with postToCameraThread, while the argument checks run on the caller's thread. The
 * flags surfaceReady, previewSizeSet, previewPrepared, previewing and autoFocusing, with camera
 * and activeInfo, are the shared state that gates each step. The expected order is open, surface
 * and preview size in either order, start preview, then focus or capture, and finally close, which
 * clears that state.
 */
package app.camera.controller;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.util.MeltaZaLog;

import app.camera.util.FlashUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 android.hardware.Camera 实现的相机。
 */

public class CameraController extends BaseCamera {

    /**
     * Static, so it is shared by every instance. It starts open, meaning no close is pending.
     * setLongParameter closes it before opening a camera, and only onCameraClosed or
     * onOpenCameraFailed open it again, so a later open waits for the earlier camera to finish.
     */
    public static final ConditionVariable cameraClosedLock = new ConditionVariable(true);

    /**
     * Set when a preview texture or holder is attached, and cleared when it is detached or the
     * camera closes.
     */
    public boolean surfaceReady;
    /**
     * Set by SettingsBuilderImpl.apply once a preview size has been applied. Together with
     * surfaceReady it is a precondition of startPreview.
     */
    public boolean previewSizeSet;
    /**
     * Guards startPreviewIfReady so onPreviewPrepared fires once per camera and surface pairing,
     * until a null surface, a new open or a close resets it.
     */
    public boolean previewPrepared;
    /**
     * Written only on the camera thread by onPreviewStarted and onPreviewStopped. Focus and
     * capture refuse to run while it is false.
     */
    public boolean previewing;
    /**
     * True between startAutoFocus and the focus result, a cancel or a failure. While it is true, a
     * new focus, a capture, a focus-mode change or a close first cancels the running focus.
     */
    public boolean autoFocusing;

    /**
     * Non-null exactly while a device is open. Most methods use it as their "is open" check, and
     * onCameraClosed nulls it after release.
     */
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public SurfaceTexture surfaceTexture;

    public Context context;
    /**
     * Ringer mode read before a capture, so onAfterTakePicture can put it back afterwards.
     */
    public int savedRingerMode;
    /**
     * Copied from the useShutter argument of each capture. Ringer muting and restoring run only
     * when it is false.
     */
    public boolean silentCapture;

    /**
     * Pending main-thread fallback for the current focus request. Whichever fires first, it or the
     * real callback, removes the other.
     */
    public Runnable autoFocusTimeout;

    /**
     * Camera info is loaded right away, so the id lists and default facings are available before
     * any open.
     */
    public CameraController(Context context) {
        super();
        this.context = context;
        initCameraInfo();
    }

    /**
     * Queries every camera index and wraps each in a CameraInfoImpl registered with addCameraInfo.
     * An exception stops the loop; cameras already added stay registered, and
     * FAILED_TO_GET_CAMERA_INFO is reported.
     */
    public final void initCameraInfo() {
        try {
            final int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                android.hardware.Camera.CameraInfo origin = new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(i, origin);
                CameraInfoImpl info = new CameraInfoImpl(i, origin);
                addCameraInfo(info);

                // The last front-facing camera found becomes the target info and the last
                // back-facing one the current info. A camera of any other facing is only
                // registered.
                if (info.getFacing() == MTCamera.Facing.FRONT) {
                    setTargetInfo(info);
                } else if (info.getFacing() == MTCamera.Facing.BACK) {
                    setCurrentInfo(info);
                }
            }
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
            notifyError(MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    /**
     * Marks the preview as prepared once both the surface and the preview size are set.
     */
    public final void startPreviewIfReady() {
        // Called both from the surface setters and from apply() after a preview size is set, so it
        // fires at whichever of the two conditions is met last.
        if (previewSizeSet && surfaceReady && !previewPrepared) {
            onPreviewPrepared();
            previewPrepared = true;
        }
    }

    @MainThread
    public void openCameraById(final String cameraId) {
        // All work runs in a posted runnable, so this returns before the device is actually
        // opened. Success or failure is only reported through the callbacks.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening a second device without closing is refused. The caller must go
                    // through closeCamera, which releases the device and nulls camera.
                    if (camera != null) {
                        MeltaZaLog.error("You must close current camera before open a new camera.");
                        return;
                    }
                    if (TextUtils.isEmpty(cameraId)) {
                        MeltaZaLog.error("Camera id must not be null or empty on open camera.");
                        return;
                    }
                    // Reset so the new device reports preview-prepared again once its surface and
                    // size are in place.
                    previewPrepared = false;

                    // The id must be a decimal camera index, for example "1" opens index 1. A
                    // non-numeric id throws NumberFormatException, which the catch turns into
                    // OPEN_CAMERA_ERROR.
                    camera = android.hardware.Camera.open(Integer.parseInt(cameraId));
                    activeInfo = getCameraInfo(cameraId);
                    // getCameraParameters also stores the parameters in activeInfo and returns
                    // null on any exception. A null here releases the camera through
                    // onOpenCameraFailed.
                    Camera.Parameters parameters = getCameraParameters();
                    if (camera != null && parameters != null) {
                        activeInfo.setParameters(parameters);
                        onCameraOpened(cameraId, camera);
                    } else {
                        MeltaZaLog.error("Failed to open camera for camera parameters is null.");
                        onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                    }
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                    onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    /**
     * This is useful to delay the opening of the
     * camera until we know the result of closing one.
     *
     * @param id      Id of the camera to open
     * @param timeout Max time to wait for previous
     *                async close op (ms)
     */
    @MainThread
    @Override
    public void setLongParameter(final String id, final long timeout) {
        // Waits on the camera thread for any earlier close, up to timeout ms, and only then calls
        // openCameraById. This ties each open to the release of the camera before it.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                final long t0 = System.currentTimeMillis();
                // block returns false if the lock is still closed when timeout ms have passed. The
                // open is then abandoned with OPEN_CAMERA_TIMEOUT, and the lock is left as it was.
                if (!cameraClosedLock.block(timeout)) {
                    MeltaZaLog.error("Open camera timeout.");
                    onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
                    return;
                }
                // Closing the lock marks this open as in progress, so another setLongParameter
                // call waits until this camera is closed or its open fails.
                cameraClosedLock.close();
                // Any wait of at least 1 ms is logged, for example 40 if the previous release
                // finished 40 ms after this runnable began.
                final long closeLockElapsedTime = System.currentTimeMillis() - t0;
                if (closeLockElapsedTime > 0) {
                    MeltaZaLog.warn("It takes " + closeLockElapsedTime + "ms to close previous camera.");
                }
                // openCameraById posts again, so the open runs as a separate camera-thread task
                // after this one returns.
                openCameraById(id);
            }
        });
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        // Called directly on the caller's thread, unlike open and release.
        if (camera == null) {
            MeltaZaLog.error("You must open camera before set display orientation.");
            return;
        }
        CameraInfoImpl info = activeInfo;
        try {
            camera.setDisplayOrientation(orientation);
            // The orientation is recorded in activeInfo only after the device accepted it. A throw
            // leaves the stored value unchanged.
            info.setDisplayOrientation(orientation);
        } catch (Exception e) {
            MeltaZaLog.error(e.getMessage());
        }
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            MeltaZaLog.error("You must open camera before close it.");
            return;
        }

        // A running focus is cancelled first, so no focus callback arrives for a device that is
        // about to be released.
        if (autoFocusing) {
            camera.cancelAutoFocus();
            onAutoFocusCanceled();
        }

        // Flash is switched off synchronously before the release. persist is false, so apply()
        // updates activeInfo but skips notifyFlashModeChanged.
        if (FlashUtils.isSupported(MTCamera.FlashMode.OFF, activeInfo.getFlashModes())) {
            final SettingsBuilderImpl settingsBuilder = getSettingsBuilder();
            settingsBuilder.setFlashMode(MTCamera.FlashMode.OFF, false);
            settingsBuilder.apply();
        }

        // The release itself is queued behind any camera-thread work already posted. camera is
        // checked again because the state may change before the runnable runs.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    try {
                        camera.release();
                        onCameraClosed();
                    } catch (Exception e) {
                        MeltaZaLog.error(e.toString(), e);
                        notifyError(MTCamera.CameraError.CLOSE_CAMERA_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Sets the preview texture that will be used for the preview.
     *
     * @param texture The surface texture to attach to.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        // Needs an open camera. Passing the texture already attached is a no-op, and passing null
        // detaches it and clears surfaceReady and previewPrepared without calling the device.
        if (camera == null) {
            MeltaZaLog.error("You must open camera before set surface.");
            return;
        }
        if (texture != null && texture != surfaceTexture) {
            try {
                MeltaZaLog.debug("Set camera preview surface.");
                // The field and surfaceReady are updated only after the device accepted the
                // texture. On an exception both keep their old values and SET_SURFACE_ERROR is
                // reported.
                camera.setPreviewTexture(texture);
                this.surfaceTexture = texture;
                surfaceReady = true;
                startPreviewIfReady();
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
                notifyError(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (texture == null) {
            MeltaZaLog.debug("Clear camera preview surface.");
            this.surfaceTexture = null;
            surfaceReady = false;
            previewPrepared = false;
        }
    }

    /**
     * Sets the preview surface that will be used for the preview.
     *
     * @param surface The surface to attach to.
     */
    @MainThread
    @Override
    public void setPreviewDisplay(final SurfaceHolder surface) {
        // Same rules as setPreviewTexture, but for a SurfaceHolder. Both setters share
        // surfaceReady, so either kind of surface satisfies startPreview.
        if (camera == null) {
            MeltaZaLog.error("You must open camera before set surface.");
            return;
        }
        if (surface != null && surface != surfaceHolder) {
            try {
                MeltaZaLog.debug("Set camera preview surface.");
                camera.setPreviewDisplay(surface);
                this.surfaceHolder = surface;
                surfaceReady = true;
                startPreviewIfReady();
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
                notifyError(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (surface == null) {
            this.surfaceHolder = null;
            surfaceReady = false;
            previewPrepared = false;
        }
    }

    @Override
    public void startPreview() {
        // These checks run on the caller's thread against the current flags. The device call is
        // queued afterwards.
        if (camera == null) {
            MeltaZaLog.error("You must open camera before start preview.");
            return;
        }
        if (!surfaceReady) {
            MeltaZaLog.error("You must set surface before start preview.");
            return;
        }
        if (!previewSizeSet) {
            MeltaZaLog.error("You must set preview size before start preview.");
            return;
        }
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Preview buffers and the frame callback are installed before startPreview, so
                    // the first frames already have buffers to fill. previewing becomes true only
                    // after the device call succeeds.
                    prepareBeforeStartPreview();
                    camera.startPreview();
                    MeltaZaLog.debug("Start preview.");
                    onPreviewStarted();
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                    MeltaZaLog.error("Failed to start preview.");
                    notifyError(MTCamera.CameraError.START_PREVIEW_ERROR);
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        // Checked on the caller's thread. previewing is cleared only later, on the camera thread,
        // by onPreviewStopped.
        if (!previewing) {
            MeltaZaLog.error("You must start preview before stop preview.");
            return;
        }
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffered frame callback is removed before stopping, so no frame callback
                    // arrives during or after the stop.
                    onBeforeStopPreview();
                    camera.stopPreview();
                    MeltaZaLog.debug("Stop preview.");
                    onPreviewStopped();
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                    notifyError(MTCamera.CameraError.STOP_PREVIEW_ERROR);
                }
            }
        });
    }

    /**
     * @return True if there is an open camera.
     */
    @Override
    public boolean isCameraOpen() {
        // Only reports whether the device reference is set. It says nothing about whether a
        // preview is running.
        return camera != null;
    }

    @AnyThread
    @Override
    public void setSupportedSizes(final List<MTCamera.Area> focusAreas, @Nullable final List<MTCamera.Area> meteringAreas) {
        // Runs a focus cycle on the given focus and metering areas. It needs a running preview,
        // known camera info, support for focus or metering, and a current focus mode. Each failed
        // check logs and returns without reporting an error.
        if (!previewing) {
            MeltaZaLog.error("You must start preview before trigger focus.");
            return;
        }
        if (activeInfo == null) {
            MeltaZaLog.error("Opened camera info must not be null on auto focus.");
            return;
        }
        if (!activeInfo.isFocusSupported() && !activeInfo.isMeteringSupported()) {
            MeltaZaLog.warn("Camera device don't support focus or metering.");
            return;
        }
        final MTCamera.FocusMode focusMode = activeInfo.getFocusMode();
        if (focusMode == null) {
            MeltaZaLog.warn("Failed to auto focus for current focus mode is null.");
            return;
        }
        try {
            // A focus already in progress is cancelled first, so its callback cannot finish the
            // new request.
            cancelAutoFocusIfNeeded();
            final Camera.Parameters parameters = getCameraParameters();

            if (parameters == null) {
                MeltaZaLog.error("Failed to trigger auto focus for camera parameters is null.");
                return;
            }
            if (activeInfo.isFocusSupported()) {
                // Each MTCamera.Area is copied into a Camera.Area with the same rect and weight.
                // Areas are only set when the device supports that kind.
                if (focusAreas != null && !focusAreas.isEmpty()) {
                    List<Camera.Area> newFocusAreas = new ArrayList<>();
                    for (MTCamera.Area focusArea : focusAreas) {
                        newFocusAreas.add(new Camera.Area(focusArea.rect, focusArea.weight));
                    }
                    parameters.setFocusAreas(newFocusAreas);
                } else {
                    // An empty or null list passes null, which asks the device to use its default
                    // area for that kind.
                    parameters.setFocusAreas(null);
                }
            }

            if (activeInfo.isMeteringSupported()) {
                if (meteringAreas != null && !meteringAreas.isEmpty()) {
                    List<Camera.Area> newMeteringAreas = new ArrayList<>();
                    for (MTCamera.Area meteringArea : meteringAreas) {
                        newMeteringAreas.add(new Camera.Area(meteringArea.rect, meteringArea.weight));
                    }
                    parameters.setMeteringAreas(newMeteringAreas);
                } else {
                    parameters.setMeteringAreas(null);
                }
            }
            // Switch to AUTO focus mode, if supported, before triggering focus.
            List focusModes = activeInfo.getFocusModes();
            // If the current mode is not AUTO and the device lists AUTO, the request runs in AUTO.
            // onAutoFocusResult later puts the saved focusMode back.
            if (focusMode != MTCamera.FocusMode.AUTO && FlashUtils.isSupported(MTCamera.FocusMode.AUTO, focusModes)) {
                MeltaZaLog.debug("Switch to AUTO mode to trigger focus.");
                parameters.setFocusMode(FocusModeMapper.toName(MTCamera.FocusMode.AUTO));
            }
            if (applyParameters(parameters)) {
                startAutoFocus();
                // A fallback left over from an earlier request is removed, so only one pending
                // timeout exists at a time.
                if (autoFocusTimeout != null) {
                    removeMainCallbacks(autoFocusTimeout);
                    autoFocusTimeout = null;
                }

                // Fallback callback in case the auto focus callback does not arrive within 3 seconds.
                autoFocusTimeout = new Runnable() {
                    @Override
                    public void run() {
                        MeltaZaLog.debug("Execute custom autoFocus callback.");
                        onAutoFocusResult(focusMode, parameters, true);
                    }
                };
                // If no device callback arrives within 3000 ms, focus is reported as successful
                // with the same saved mode and parameters.
                postToMainThreadDelayed(autoFocusTimeout, 3000);

                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The real result cancels the fallback, so onAutoFocusResult runs once per
                        // request.
                        if (autoFocusTimeout != null) {
                            removeMainCallbacks(autoFocusTimeout);
                            autoFocusTimeout = null;
                        }
                        onAutoFocusResult(focusMode, parameters, success);
                    }
                });
            } else {
                MeltaZaLog.error("Failed to trigger auto focus for unable to apply camera parameters.");
            }
        } catch (Exception e) {
            // The error handling is itself guarded, because cancelAutoFocus on a failing device
            // may throw again.
            try {
                MeltaZaLog.error("Failed to trigger auto focus: " + e.getMessage());
                notifyError(MTCamera.CameraError.TRIGGER_AUTO_FOCUS_ERROR);

                if (autoFocusTimeout != null) {
                    removeMainCallbacks(autoFocusTimeout);
                    autoFocusTimeout = null;
                }
                // Only a focus that had already started is reported as failed and cancelled.
                // autoFocusing is cleared before the device call, which may throw.
                if (autoFocusing) {
                    onAutoFocusFailed();
                    autoFocusing = false;
                    camera.cancelAutoFocus();
                }
            } catch (Exception e1) {
                MeltaZaLog.error(e1.toString(), e1);
            }
        }
    }

    /**
     * Takes a picture.
     *
     * @param snapshotRotation Snapshot image rotation.
     * @param useShutter       true if the shutter callback wanted.
     */
    @Override
    public void configureCamera(final int snapshotRotation, final boolean isSnapshot, final boolean useShutter) {
        // Takes a JPEG picture while the preview is running. isSnapshot is not read in this
        // method.
        if (!previewing) {
            MeltaZaLog.error("You must start preview before take picture.");
            return;
        }
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Recorded before onBeforeTakePicture, which reads it to decide whether to
                    // mute the ringer.
                    silentCapture = useShutter;

                    onBeforeTakePicture();
                    final Camera.Parameters parameters = getCameraParameters();
                    if (parameters != null) {
                        // The rotation is stored in activeInfo whether or not the device accepts
                        // it. A rejected value only logs, and the capture goes ahead.
                        parameters.setRotation(snapshotRotation);
                        activeInfo.setRotation(snapshotRotation);
                        if (!applyParameters(parameters)) {
                            MeltaZaLog.error("Failed to set picture rotation before take picture.");
                        } else {
                            MeltaZaLog.debug("Set picture rotation: " + snapshotRotation);
                        }
                    } else {
                        MeltaZaLog.error("Failed to set picture rotation for camera parameters is null.");
                    }
                    takePictureStartTime = System.currentTimeMillis();
                    // The shutter callback is passed only when useShutter is true. The raw
                    // callback is null, and PictureCallbackImpl receives the JPEG data.
                    camera.takePicture(useShutter ? new ShutterCallbackImpl() : null, null, new PictureCallbackImpl());
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                    // On a failed capture onAfterTakePicture still runs, so a ringer muted before
                    // the capture is restored on this path too.
                    onTakePictureFailed();
                    onAfterTakePicture();
                }
            }
        });
    }

    /**
     * Reports the focus outcome, ends the focus cycle and puts back the focus mode saved when
     * focus was triggered. It is called by the device callback or by the 3-second fallback.
     */
    public final void onAutoFocusResult(MTCamera.FocusMode focusMode, final Camera.Parameters parameters, boolean success) {
        try {
            // A false result counts as failure only when the device supports focus. A
            // metering-only device always reports success.
            if (!success && activeInfo.isFocusSupported()) {
                onAutoFocusFailed();
            } else {
                onAutoFocusSuccess();
            }
            autoFocusing = false;
            // cancelAutoFocus is called after every result. Under the Camera API this releases the
            // lens lock that autoFocus holds.
            camera.cancelAutoFocus();
        } catch (Exception e) {
            autoFocusing = false;
            MeltaZaLog.error(e.toString(), e);
        } finally {
            // resume focus mode
            if (focusMode != MTCamera.FocusMode.AUTO) {

                // Runs even if reporting failed. The focus mode is written back into the same
                // parameters object, which still carries the areas set for this request, and then
                // applied.
                parameters.setFocusMode(FocusModeMapper.toName(focusMode));
                if (applyParameters(parameters)) {
                    MeltaZaLog.debug("Resume to " + focusMode + " mode and clear areas.");
                } else {
                    MeltaZaLog.error("Failed to resume to " + focusMode + " mode.");
                }
            }
        }
    }

    @Override
    public SettingsBuilderImpl getSettingsBuilder() {
        // A new builder is created on each call, so values staged on one builder never leak into
        // another.
        return new SettingsBuilderImpl();
    }

    /**
     * Reads the device's current parameters and keeps activeInfo in step with them. Returns null
     * when no camera is open or the read throws.
     */
    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                activeInfo.setParameters(parameters);
                return parameters;
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Clears autoFocusing and calls notifyAutoFocusMove. It does not touch the device itself.
     */
    public final void onAutoFocusCanceled() {
        MeltaZaLog.debug("Cancel auto focus.");
        autoFocusing = false;
        notifyAutoFocusMove();
    }

    /**
     * Cancels the device focus and clears the flag only when a focus is running, so it is harmless
     * to call at any time.
     */
    public final void cancelAutoFocusIfNeeded() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            onAutoFocusCanceled();
        }
    }

    public final void onAutoFocusFailed() {
        MeltaZaLog.error("Failed to auto focus.");
        notifyAutoFocusStart();
    }

    public final void onAutoFocusSuccess() {
        MeltaZaLog.debug("Auto focus success.");
        notifyAutoFocusCancel();
    }

    /**
     * Sets autoFocusing just before camera.autoFocus is called, so a failure path can tell that a
     * focus had begun.
     */
    public final void startAutoFocus() {
        MeltaZaLog.debug("Start auto focus.");
        autoFocusing = true;
        notifyAutoFocusEnd();
    }

    /**
     * Runs after a successful release. It resets every per-camera flag and reference, so a later
     * open starts from a clean state.
     */
    @WorkerThread
    public final void onCameraClosed() {
        MeltaZaLog.debug("On camera closed.");
        camera = null;
        activeInfo.reset();
        activeInfo = null;
        surfaceReady = false;
        previewSizeSet = false;
        previewPrepared = false;
        autoFocusing = false;
        surfaceHolder = null;
        surfaceTexture = null;
        notifyCameraStarted();
        // The lock is opened last, so an opener waiting in setLongParameter sees the fully reset
        // state.
        cameraClosedLock.open();
    }

    /**
     * Releases a device that opened but could not be configured. It opens the close lock so
     * waiting openers do not run into their timeout, then reports the error through both notify
     * methods.
     */
    @WorkerThread
    public final void onOpenCameraFailed(final @NonNull MTCamera.CameraError error) {
        MeltaZaLog.warn("Failed to open camera.");
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
        cameraClosedLock.open();
        notifyCameraError(error);
        notifyError(error);
    }

    @WorkerThread
    public final void onCameraOpened(String cameraId, Camera openedCamera) {
        MeltaZaLog.debug("Camera has been opened success.");
        notifyCameraInfoChanged(activeInfo);
    }

    public final void onPreviewPrepared() {
        MeltaZaLog.debug("Camera is prepared to start preview.");
        notifyCameraClosed();
    }

    /**
     * Installs three preview buffers sized from the current preview size and pixel format, then
     * the buffered frame callback. If the parameters are null, the buffers are skipped and only
     * the log and notification remain.
     */
    @WorkerThread
    public final void prepareBeforeStartPreview() {
        MeltaZaLog.debug("Before camera start preview.");
        final Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            MTCamera.Size previewSize = activeInfo.getPreviewSize();

            final int width = previewSize.width;
            final int height = previewSize.height;
            final int format = parameters.getPreviewFormat();
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(format, pixelFormat);
            // Bytes per frame. For example, a 12-bits-per-pixel format such as NV21 at 1920x1080
            // gives 1920 * 1080 * 12 / 8 = 3,110,400 bytes.
            int maxLength = width * height * pixelFormat.bitsPerPixel / 8;
            // Three buffers let the device fill one while earlier frames are still being handled.
            // PreviewCallbackImpl puts each one back after use.
            camera.addCallbackBuffer(new byte[maxLength]);
            camera.addCallbackBuffer(new byte[maxLength]);
            camera.addCallbackBuffer(new byte[maxLength]);
            camera.setPreviewCallbackWithBuffer(new PreviewCallbackImpl());
        } else {
            MeltaZaLog.error("Failed to set preview buffer and listener for camera parameters is null.");
        }
        notifyCameraSwitched();
    }

    @WorkerThread
    public final void onPreviewStarted() {
        MeltaZaLog.debug("After camera start preview.");
        previewing = true;
        notifyCameraOpened();
    }

    @WorkerThread
    public final void onBeforeStopPreview() {
        MeltaZaLog.debug("Before camera stop preview.");
        camera.setPreviewCallbackWithBuffer(null);
        notifyPreviewReady();
    }

    @WorkerThread
    public final void onPreviewStopped() {
        MeltaZaLog.debug("After camera stop preview.");
        previewing = false;
        notifyCameraPrepared();
    }

    /**
     * Set just before takePicture. PictureCallbackImpl logs the time from here to delivery of the
     * JPEG data.
     */
    public long takePictureStartTime = 0L;

    @WorkerThread
    public final void onBeforeTakePicture() {
        MeltaZaLog.debug("Before take picture.");
        cancelAutoFocusIfNeeded();
        // The ringer is muted only on SDK levels up to M (23) and only when silentCapture is
        // false.
        if (!silentCapture && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    savedRingerMode = audioManager.getRingerMode();
                    // A ringer that is already silent or on vibrate is left alone. savedRingerMode
                    // still records it, so the restore step finds nothing to change.
                    if (savedRingerMode != AudioManager.RINGER_MODE_SILENT && savedRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }
        }
        notifyPictureFinished();
    }

    @WorkerThread
    public final void onAfterTakePicture() {
        MeltaZaLog.debug("After take picture.");
        if (!silentCapture && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    final int mode = audioManager.getRingerMode();
                    // The saved mode is written back only if the current mode differs. For
                    // example, a normal ringer muted before capture returns to normal here.
                    if (mode != savedRingerMode) {
                        audioManager.setRingerMode(savedRingerMode);
                    }
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }
        }
        notifyPictureEnd();
    }

    @WorkerThread
    public final void onTakePictureFailed() {
        MeltaZaLog.debug("On take picture failed.");
        notifyPictureStart();
    }

    /**
     * Wraps the JPEG bytes in a PictureInfo without copying them and passes it on.
     */
    @WorkerThread
    public final void onPictureTaken(@NonNull final byte[] picture) {
        MeltaZaLog.debug("On JPEG picture taken.");
        MTCamera.PictureInfo result = new MTCamera.PictureInfo();
        result.data = picture;
        notifyPictureCaptured(result);
    }

    @WorkerThread
    public final void onPreviewFrame(byte[] data) {
        notifyPreviewFrame(data);
    }

    /**
     * Returns false when there is no camera, the parameters are null, or the device rejects them.
     * Callers use this result to decide whether to go on.
     */
    public final boolean applyParameters(Camera.Parameters parameters) {
        if (camera == null || parameters == null) {
            return false;
        }
        try {
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
            return false;
        }
    }

    /**
     * Buffered frame callback installed by prepareBeforeStartPreview.
     */
    public class PreviewCallbackImpl implements android.hardware.Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            CameraController.this.onPreviewFrame(data);
            // The same array goes back to the device right after delivery and may be overwritten
            // by a later frame. A consumer that keeps frame data must copy it within the notify
            // call.
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * JPEG callback for a capture. It reports the picture and then runs the after-capture ringer
     * restore.
     */
    public class PictureCallbackImpl implements android.hardware.Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            MeltaZaLog.debug("It takes " + (System.currentTimeMillis() - takePictureStartTime) + "ms to take picture(" + activeInfo.getPictureSize() +").");
            CameraController.this.onPictureTaken(data);
            CameraController.this.onAfterTakePicture();
        }
    }

    /**
     * Passed to takePicture only when a shutter callback was requested.
     */
    public class ShutterCallbackImpl implements android.hardware.Camera.ShutterCallback {

        @Override
        public void onShutter() {
            CameraController.this.notifyShutter();
        }
    }

    /**
     * Stages parameter changes and writes them to the device in one setParameters call through
     * apply(). Each setter records a value only if it differs from the one stored in activeInfo.
     */
    public class SettingsBuilderImpl implements CameraApi.SettingsBuilder {

        public MTCamera.FlashMode flashMode = null;
        public MTCamera.FocusMode focusMode = null;
        public MTCamera.PreviewSize previewSize = null;
        public MTCamera.PictureSize pictureSize = null;
        /**
         * -1 and null are sentinels meaning "leave unchanged". buildParameters and apply skip any
         * field that still holds one.
         */
        public int zoom = -1;
        public int previewFps = -1;
        public int exposure = -1;
        public Boolean oisEnabled = null;
        public int[] fpsRange = null;
        public int beautyLevel = -1;
        public Boolean videoStabilization = null;

        /**
         * Chooses whether apply() calls notifyFlashModeChanged for the staged flash mode.
         */
        public boolean persistFlashMode;

        /**
         * The given value is stored as previewFps. buildParameters therefore uses it to pick a
         * fixed preview frame-rate range.
         */
        @Override
        public CameraApi.SettingsBuilder setJpegQuality(int quality) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before setPreviewFps.");
                return this;
            }
            previewFps = quality;
            return this;
        }

        /**
         * Stores the flag only on devices whose Build.MANUFACTURER matches the fixed string here,
         * and only for a non-back-facing camera. Elsewhere it is a no-op.
         */
        @Override
        public CameraApi.SettingsBuilder setAutoExposure(boolean enabled) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before setMeiosOisEnabled.");
                return this;
            }
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                CameraInfoImpl info = activeInfo;
                if (info.getFacing() != MTCamera.Facing.BACK) {
                    oisEnabled = enabled;
                }
            }
            return this;
        }

        /**
         * On devices matching that manufacturer check, a non-negative value is stored as
         * beautyLevel, which becomes a vendor parameter. The zoom field is not set here.
         */
        @Override
        public CameraApi.SettingsBuilder setZoom(int zoom) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before setMeiosBeautyLevel.");
                return this;
            }
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (zoom < 0) {
                    return this;
                }
                this.beautyLevel = zoom;
            }
            return this;
        }

        /**
         * Applies the staged fields in one setParameters call through buildParameters. Only on
         * success are the values mirrored into activeInfo and listeners notified. If activeInfo is
         * null, nothing is recorded even on success.
         */
        @Override
        public boolean apply() {
            boolean success = buildParameters();
            CameraInfoImpl info = activeInfo;

            if (success) {
                if (info != null) {
                    if (flashMode != null) {
                        info.setFlashMode(flashMode);
                        if (persistFlashMode) {
                            notifyFlashModeChanged(flashMode);
                        }
                        MeltaZaLog.debug("Set flash mode: " + flashMode);
                    }
                    if (focusMode != null) {
                        info.setFocusMode(focusMode);
                        notifyFocusModeChanged(focusMode);
                        MeltaZaLog.debug("Set focus mode: " + focusMode);
                    }
                    // Recording the size sets previewSizeSet, which may trigger onPreviewPrepared
                    // if a surface is already attached.
                    if (previewSize != null) {
                        info.setPreviewSize(previewSize);
                        previewSizeSet = true;
                        startPreviewIfReady();
                        notifyPreviewSizeChanged(previewSize);
                        MeltaZaLog.debug("Set preview size: " + previewSize);
                    }
                    if (pictureSize != null) {
                        info.setPictureSize(pictureSize);
                        notifyPictureSizeChanged(pictureSize);
                        MeltaZaLog.debug("Set picture size: " + pictureSize);
                    }
                    if (zoom != -1) {
                        info.setZoom(zoom);
                        MeltaZaLog.debug("Set zoom value: " + zoom);
                    }
                    if (previewFps != -1) {
                        MeltaZaLog.debug("Set preview fps: " + previewFps);
                    }
                    if (exposure != -1) {
                        MeltaZaLog.debug("Set exposure value: " + exposure);
                    }
                    if (videoStabilization != null) {
                        MeltaZaLog.debug("Set video stabilization: " + videoStabilization);
                    }
                }
            } else {
                // On failure nothing is recorded in activeInfo. Each requested value is logged,
                // and INIT_CAMERA_PARAMETERS_ERROR is reported once.
                if (flashMode != null) {
                    MeltaZaLog.error("Failed to set flash mode: " + flashMode);
                }
                if (focusMode != null) {
                    MeltaZaLog.error("Failed to set focus mode: " + focusMode);
                }
                if (previewSize != null) {
                    MeltaZaLog.error("Failed to set preview size: " + previewSize);
                }
                if (pictureSize != null) {
                    MeltaZaLog.error("Failed to set picture size: " + pictureSize);
                }
                if (zoom != -1) {
                    MeltaZaLog.error("Failed to set zoom value: " + zoom);
                }
                if (previewFps != -1) {
                    MeltaZaLog.error("Failed to set preview fps: " + previewFps);
                }
                if (exposure != -1) {
                    MeltaZaLog.error("Failed to set exposure value: " + exposure);
                }
                if (videoStabilization != null) {
                    MeltaZaLog.error("Failed Set video stabilization: " + videoStabilization);
                }
                notifyError(MTCamera.CameraError.INIT_CAMERA_PARAMETERS_ERROR);
            }
            return success;
        }

        /**
         * The public path persists the change, so apply() also calls notifyFlashModeChanged.
         */
        @Override
        public CameraApi.SettingsBuilder setFlashMode(MTCamera.FlashMode flashMode) {
            setFlashMode(flashMode, true);
            return this;
        }

        /**
         * Needs an open camera and a mode listed in activeInfo's flash modes. A mode equal to the
         * current one is not staged.
         */
        public final CameraApi.SettingsBuilder setFlashMode(MTCamera.FlashMode flashMode, boolean persist) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before set flash mode.");
                return this;
            }
            CameraInfoImpl info = activeInfo;
            if (!FlashUtils.isSupported(flashMode, info.getFlashModes())) {
                MeltaZaLog.warn("Flash mode [" + flashMode + "] is not supported.");
                return this;
            }
            MTCamera.FlashMode current = info.getFlashMode();
            if (current == null || !current.equals(flashMode)) {
                this.flashMode = flashMode;
                persistFlashMode = persist;
            }
            return this;
        }

        /**
         * Needs an open camera and a supported mode. A running focus is cancelled before the new
         * mode is staged.
         */
        @Override
        public CameraApi.SettingsBuilder setFocusMode(MTCamera.FocusMode focusMode) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before set focus mode.");
                return this;
            }
            CameraInfoImpl info = activeInfo;
            if (!FlashUtils.isSupported(focusMode, info.getFocusModes())) {
                MeltaZaLog.warn("Focus mode [" + focusMode + "] is not supported.");
                return this;
            }
            if (autoFocusing) {
                camera.cancelAutoFocus();
                onAutoFocusCanceled();
            }
            MTCamera.FocusMode current = info.getFocusMode();
            if (current == null || !current.equals(focusMode)) {
                this.focusMode = focusMode;
            }
            return this;
        }

        /**
         * A size equal to the current picture size is not staged. buildParameters also sets the
         * picture format to JPEG.
         */
        @Override
        public CameraApi.SettingsBuilder setPictureSize(MTCamera.PictureSize pictureSize) {
            if (camera == null) {
                MeltaZaLog.error("You must open camera before set picture size.");
                return this;
            }
            if (pictureSize == null) {
                MeltaZaLog.error("Picture size must not be null.");
                return this;
            }
            MTCamera.Size current = activeInfo.getPictureSize();
            if (current == null || !current.equals(pictureSize)) {
                this.pictureSize = pictureSize;
            }
            return this;
        }

        /**
         * A null size is rejected before the camera check, and a size equal to the current one is
         * not staged.
         */
        @Override
        public CameraApi.SettingsBuilder setPreviewSize(MTCamera.PreviewSize previewSize) {
            if (previewSize == null) {
                MeltaZaLog.error("Preview size must not be null on set preview size.");
                return this;
            }
            if (camera == null) {
                MeltaZaLog.error("You must open camera before set preview size.");
                return this;
            }
            MTCamera.Size current = activeInfo.getPreviewSize();
            if (current == null || !current.equals(previewSize)) {
                this.previewSize = previewSize;
            }
            return this;
        }

        /**
         * Starts from the device's current parameters, overlays each field not left at its
         * sentinel, and applies the result. It returns false if the parameters could not be read
         * or the device rejected them.
         */
        public final boolean buildParameters() {
            final Camera.Parameters parameters = getCameraParameters();
            if (parameters != null) {
                if (flashMode != null) {
                    parameters.setFlashMode(FlashModeMapper.toName(flashMode));
                }
                if (focusMode != null) {
                    parameters.setFocusMode(FocusModeMapper.toName(focusMode));
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                }
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                if (zoom != -1) {
                    parameters.setZoom(zoom);
                }
                // Camera preview ranges are in frames per second times 1000. If the device lists
                // no ranges, the range is left unchanged.
                if (previewFps != -1) {
                    List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();
                    if (fpsRangeList == null || fpsRangeList.isEmpty()) {
                        // leave the preview fps range unchanged
                    } else {
                        // pick a fixed range (min == max) matching the requested fps
                        for (int[] fpsItem : fpsRangeList) {
                            // Only a fixed range whose min equals max equals fps * 1000 is used.
                            // For example, 30 fps matches {30000, 30000} but not {15000, 30000}.
                            // With no match the range stays unchanged.
                            if (fpsItem[0] == fpsItem[1] &&
                                    fpsItem[1] == previewFps * 1000) {
                                parameters.setPreviewFpsRange(fpsItem[0], fpsItem[1]);
                                break;
                            }
                        }
                    }
                }
                if (exposure != -1) {
                    parameters.setExposureCompensation(exposure);
                }
                // A vendor-specific parameter key, written as 1 or 0.
                if (oisEnabled != null) {
                    parameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
                }
                // Applied after the previewFps search, so an explicit two-element range takes
                // precedence over it.
                if (fpsRange != null && fpsRange.length == 2) {
                    parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                }
                if (beautyLevel != -1) {
                    parameters.set("face-beauty", beautyLevel);
                }
                if (videoStabilization != null) {
                    parameters.setVideoStabilization(videoStabilization);
                }
                // All staged values are sent together, so a rejected value fails the whole call.
                return applyParameters(parameters);
            }
            return false;
        }
    }
}
