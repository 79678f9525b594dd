/*
 * Drives one android.hardware.Camera through open, preview, autofocus, picture capture and close,
 * and reports each stage through AbstractCamera's notify methods. Camera work is posted with
 * runOnCameraThread. A cameraReady gate orders opening: setParameter waits on it, closes it and
 * opens the camera, while closeCamera, open failures, eviction and onStop open it again.
 * startPreview needs three things first: an open camera, a surface from setPreviewDisplay or
 * setPreviewTexture, and a preview size applied through SettingsBuilder. maybeSetupPreview reports
 * readiness once a surface and a size are both in place. SettingsBuilder and FocusController read
 * and write Camera.Parameters under cameraLock and commit with setParametersSafely, while preview
 * frames cycle through three reusable callback buffers to the registered preview frame listeners.
 */
package app.camera.base.impl;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import app.camera.diagnostics.StatisticsHolder;
import app.camera.quirks.DeviceBlocklist;
import app.camera.util2.CameraLog;
import app.camera.util2.ListUtils;

import camera.focus.FocusExposureHost;
import camera.params.CameraConfig;
import camera.params.CameraSize;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewSize;

import com.renvozo.library.media.camera.basecamera.CameraInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera implementation on top of android.hardware.Camera.
 */
public class BaseCameraImpl extends AbstractCamera implements CameraApi.AutoFocusListener {
    /**
     * Log tag made of "BaseCameraImpl" followed by the suffix given to the constructor.
     */
    public final String tag;
    public Context context;

    /**
     * Held while reading, changing and setting Camera.Parameters (getCameraParameters,
     * SettingsBuilder, FocusController, picture rotation), so one read-modify-set sequence is not
     * interleaved with another.
     */
    public final Object cameraLock;
    /**
     * The open device, or null when closed, evicted or failed to open. It is volatile because it
     * is written on the camera thread and read from calling threads, for example by isCameraOpen
     * and the early checks in startPreview.
     */
    public volatile Camera camera;

    /**
     * Set by onStop and cleared by onStart. While set, a failed open is cleaned up without
     * reporting, and setParameter does not open a camera once its wait ends.
     */
    public volatile boolean stopped;
    /**
     * Set between onPause and onResume. While set, surface, open and start-preview failures skip
     * notifyWarningMessage; a start-preview failure still sends INTERNAL_START_PREVIEW_ERROR.
     */
    public volatile boolean paused;

    /**
     * surfaceSet, previewSizeSet and previewReady feed maybeSetupPreview. onCameraClosed clears
     * the three of them, and clearing a surface resets surfaceSet and previewReady.
     */
    public boolean surfaceSet;
    public boolean previewSizeSet;
    /**
     * True once onPreviewPrepared has fired for the current surface and preview size; it keeps
     * maybeSetupPreview from reporting twice.
     */
    public boolean previewReady;
    /**
     * Set by onStartPreviewDone and cleared by onAfterStopPreview; stopPreview and setOrientation
     * return early while it is false.
     */
    public boolean previewing;
    /**
     * Whether the buffered preview callback is installed. prepareCamera does not install it again
     * while this is true, and preview start and stop clear it so each start queues fresh buffers.
     */
    public volatile boolean previewCallbackAdded;

    /**
     * True from onAutoFocusChanged until a success, failure or cancel callback;
     * cancelAutoFocusIfNeeded calls cancelAutoFocus only while it is set.
     */
    public boolean autoFocusing;

    /**
     * Wall-clock time recorded just before takePicture; onJpegPictureTaken logs the difference,
     * e.g. a start of 1000 and a JPEG at 1450 logs 450ms.
     */
    public long pictureStartTime;

    /**
     * The holder or texture last accepted by the camera. Passing the same object again does
     * nothing, and onCameraClosed drops both.
     */
    public SurfaceHolder previewDisplay;
    public SurfaceTexture previewTexture;

    /**
     * AE/AF lock state written by FocusController.lockAeAf. While it is true, focus-mode writes
     * use FOCUS_MODE_AUTO when isAutoFocusSupported, in place of the requested mode.
     */
    public boolean aeAfLocked;

    /**
     * Guards the preview frame listener list together with the callback install in prepareCamera
     * and its removal in dispose, so the listener check and the callback change happen as one
     * step.
     */
    public final Object previewFrameLock;

    /**
     * Copied from setOrientation's muteShutter on the camera thread. The ringer silencing in
     * prepareTakePicture and its restore in onAfterTakePicture run only while it is false.
     */
    public boolean shutterMuted;
    /**
     * Ringer mode read by prepareTakePicture and put back by onAfterTakePicture.
     */
    public int savedRingerMode;
    /**
     * Set together with aeAfLocked by FocusController.lockAeAf.
     */
    public boolean meteringLocked;

    /**
     * Registered after each successful open and cleared before release in closeCamera. Only
     * CAMERA_ERROR_EVICTED is acted on; other codes are just logged.
     */
    public Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "camera error: " + error);
            }
            if (error == Camera.CAMERA_ERROR_EVICTED) {
                // The evicted camera is released and nulled, and cameraReady is opened, so a later
                // setParameter can open a camera without waiting out its timeout.
                try {
                    if (BaseCameraImpl.this.camera != null) {
                        BaseCameraImpl.this.camera.release();
                        BaseCameraImpl.this.camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cameraReady.open();
                BaseCameraImpl.this.notifyMessage("INTERNAL_CAMERA_DISCONNECTED_ERROR");
            }
        }
    };

    /**
     * Focus and exposure work goes to a FocusController that holds this instance; getRenderer
     * hands it out.
     */
    public FocusExposureHost focusController = new FocusController(this);

    /**
     * initCameraInfo runs here, so the available configs and the picture and preview configs are
     * filled before any open. A load failure is reported as FAILED_TO_GET_CAMERA_INFO and is not
     * thrown.
     */
    public BaseCameraImpl(String tag, Context context) {
        cameraLock = new Object();
        pictureStartTime = 0;
        previewFrameLock = new Object();
        aeAfLocked = false;
        this.tag = "BaseCameraImpl" + tag;
        this.context = context;

        initCameraInfo();

    }

    /**
     * Sets autoFocusing whatever the value of start, then passes start on to notifyAutoFocus.
     */
    @Override
    public void onAutoFocusChanged(boolean start) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Start auto focus.");
        }

        autoFocusing = true;
        notifyAutoFocus(start);
    }

    /**
     * Hands a SurfaceHolder to the open camera and does nothing when no camera is open. A new
     * non-null holder is set on the camera, marks surfaceSet and may trigger maybeSetupPreview.
     * The current holder is ignored, and null only clears the local flags without calling the
     * camera.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder surface) {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before set surface.");
            }
            return;
        }

        if (surface != null && surface != previewDisplay) {
            try {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "Set camera preview surface.");
                }

                // The fields change only after the camera accepts the holder, so a throw leaves
                // the previous surface state as it was.
                camera.setPreviewDisplay(surface);

                previewDisplay = surface;
                surfaceSet = true;
                maybeSetupPreview();
            } catch (Exception e) {
                // A failure is only logged while paused; otherwise SET_SURFACE_ERROR also goes out
                // as a warning.
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause(tag, "Failed to set preview surface holder.", e);
                }

                if (paused) {
                    return;
                }

                notifyWarningMessage("SET_SURFACE_ERROR");
            }

        } else if (surface == null) {
            previewDisplay = null;
            surfaceSet = false;
            previewReady = false;
        }
    }

    /**
     * Waits on the camera thread up to timeout ms for cameraReady, then opens cameraId.
     * closeCamera, open failures, eviction and onStop open the gate. Timing out reports
     * OPEN_CAMERA_TIMEOUT through handleOpenCameraError.
     */
    @Override
    @MainThread
    public void setParameter(final String cameraId, final long timeout) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // block returns false when timeout ms pass without the gate opening.
                boolean timeOut = !cameraReady.block(timeout);

                // If stopped while waiting, give up quietly. The gate is not closed on this path
                // because close() below is skipped.
                if (stopped && !timeOut) {
                    return;
                }

                if (timeOut) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Open camera timeout.");
                    }

                    handleOpenCameraError("OPEN_CAMERA_TIMEOUT");
                    return;
                }

                // Closing the gate before opening makes the next setParameter wait until this
                // camera is closed or fails. waitTime is the time spent blocked, and anything
                // above 0 ms is logged as a warning.
                cameraReady.close();
                long waitTime = System.currentTimeMillis() - startTime;
                if (waitTime > 0) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(tag, "It takes " + waitTime + "ms to close previous camera.");
                    }
                }
                openCamera(cameraId);
            }
        });
    }

    /**
     * Releases any partly opened camera and opens cameraReady, so a later setParameter does not
     * block for its whole timeout. The open failure is always reported, but the warning only when
     * not paused.
     */
    public final void handleOpenCameraError(@NonNull String error) {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(tag, "Failed to open camera.");
        }

        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraReady.open();
        notifyCameraOpenFailed(error);
        if (paused) {
            return;
        }

        notifyWarningMessage(error);
    }

    @Override
    public void setDisplayOrientation(final int orientation) {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before set display orientation.");
            }
            return;
        }

        CameraInfoImpl cameraInfo = getCameraInfo();
        // Assertions are off by default on Android, so this is no runtime guard; a null info
        // throws inside the try below and is logged there.
        assert cameraInfo != null : "Opened camera info must not be null on set display orientation.";

        try {
            camera.setDisplayOrientation(orientation);
            cameraInfo.setZoomIndex(orientation);
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logErrorWithCause(tag, e.getMessage(), e);
            }
        }
    }

    /**
     * Reports success with activeConfig, which openCamera sets from findConfig before calling
     * this.
     */
    public final void onCameraOpened(String cameraId, Camera camera) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Camera has been opened success.");
        }

        notifyCameraOpenSucceeded(activeConfig);
    }

    /**
     * Wraps the JPEG bytes in a PictureInfo for notifyFrameCaptured; the time since
     * pictureStartTime is only logged. With no camera info the picture is dropped, though
     * PictureCallbackImpl still runs onAfterTakePicture afterwards.
     */
    @WorkerThread
    public final void onJpegPictureTaken(@NonNull byte[] data) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "On JPEG picture taken.");
        }

        CameraInfoImpl cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "Opened camera info must not be null on jpeg picture taken.");
            }
            return;
        }

        long takenTime = System.currentTimeMillis();
        long duration = takenTime - pictureStartTime;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "It takes " + duration + "ms to take picture(" + cameraInfo.getPictureSize() + ").");
        }

        assert cameraInfo.getAspectRatio() != null : "Preview ratio must not be null on jpeg picture taken.";

        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.jpegData = data;
        notifyFrameCaptured(pictureInfo);
    }

    /**
     * Runs under previewFrameLock so a removal cannot land between the listener check and the
     * callback change in prepareCamera or dispose.
     */
    @Override
    public boolean removePreviewFrameListener(CameraApi.PreviewFrameListener listener) {
        synchronized (previewFrameLock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(tag, "removeOnPreviewFrameListener");
            }
            return super.removePreviewFrameListener(listener);
        }
    }

    /**
     * Commits parameters to the camera, then copies their focus and metering areas into the camera
     * info. Returns false when the camera or parameters are null or setParameters throws. Once the
     * set succeeds it returns true even if the copying throws.
     */
    public final boolean setParametersSafely(Camera.Parameters parameters) {
        if (camera == null || parameters == null) {
            return false;
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            CameraLog.logException(tag, e);
            return false;
        }

        try {
            List<Camera.Area> focusAreas = parameters.getFocusAreas();
            if (activeConfig != null && focusAreas != null) {
                // Each area's rect is copied into a new Rect, so the stored lists share no Rect
                // objects with parameters.
                List<Rect> rectList = new ArrayList<>();
                for (Camera.Area area : focusAreas) {
                    Rect rect = new Rect();
                    rect.set(area.rect);
                    rectList.add(rect);
                }

                ((CameraInfoImpl) activeConfig).setFocusRects(rectList);
            }

            // Only non-null area lists are copied; a null list leaves the rects stored earlier in
            // place.
            List<Camera.Area> meteringAreas = parameters.getMeteringAreas();
            if (activeConfig != null && meteringAreas != null) {
                List<Rect> rectList = new ArrayList<>();
                for (Camera.Area area : meteringAreas) {
                    Rect rect = new Rect();
                    rect.set(area.rect);
                    rectList.add(rect);
                }

                ((CameraInfoImpl) activeConfig).setMeteringRects(rectList);
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Under previewFrameLock like removal, so it cannot race prepareCamera or dispose.
     */
    @Override
    public void addPreviewFrameListener(CameraApi.PreviewFrameListener listener) {
        synchronized (previewFrameLock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(tag, "addOnPreviewFrameListener");
            }
            super.addPreviewFrameListener(listener);
        }
    }

    @Override
    public int getZoom() {
        return 1;
    }

    /**
     * Goes through getCameraParameters, so each call also refreshes the camera info. It returns
     * null when no camera is open or reading fails twice.
     */
    @Override
    public Camera.Parameters getParameters() {
        return getCameraParameters();
    }

    /**
     * Clearing previewCallbackAdded lets the next prepareCamera install the buffered callback
     * again.
     */
    public final void onAfterStopPreview() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "After camera stop preview.");
        }

        previewing = false;
        previewCallbackAdded = false;
        notifyStopPreviewDone();
    }

    /**
     * Installs or removes the buffered preview callback depending on whether any preview frame
     * listeners are registered. It calls camera and reads activeConfig's preview size directly, so
     * it expects an open camera with an active config.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void prepareCamera() {
        synchronized (previewFrameLock) {
            long startTime = System.currentTimeMillis();
            boolean hasOnPreviewFrameListener = hasPreviewFrameListeners();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(tag, "tryOpenPreviewCallbackWithBuffer hasOnPreviewFrameListener:" + hasOnPreviewFrameListener + " mIsAddOnPreviewCallback:" + previewCallbackAdded);
            }
            // With listeners present and the callback already installed, it returns at once, so
            // repeated calls do not queue extra buffers.
            if (hasOnPreviewFrameListener) {
                if (previewCallbackAdded) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "tryOpenPreviewCallbackWithBuffer mIsAddOnPreviewCallback was true");
                    }
                    return;
                }
                Camera.Parameters cameraParameters = getCameraParameters();
                if (cameraParameters != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "addOnPreviewFrameListener");
                    }
                    CameraSize realPreviewSize = activeConfig.getPreviewSize();
                    final int width = realPreviewSize.width;
                    final int height = realPreviewSize.height;
                    final int format = cameraParameters.getPreviewFormat();
                    PixelFormat pixelFormat = new PixelFormat();
                    PixelFormat.getPixelFormatInfo(format, pixelFormat);
                    // One buffer holds one whole frame: width * height * bitsPerPixel / 8. For
                    // example 1280x720 in a 12-bit format such as NV21 gives 1280*720*12/8 =
                    // 1,382,400 bytes.
                    int size = width * height * pixelFormat.bitsPerPixel / 8;

                    // Three buffers are queued. PreviewFrameCallbackImpl hands each one back after
                    // dispatch, so up to three frames can be pending, and the camera drops frames
                    // while no buffer is queued.
                    camera.addCallbackBuffer(new byte[size]);
                    camera.addCallbackBuffer(new byte[size]);
                    camera.addCallbackBuffer(new byte[size]);
                    camera.setPreviewCallbackWithBuffer(new PreviewFrameCallbackImpl());
                    previewCallbackAdded = true;
                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set preview buffer and listener for camera parameters is null.");
                    }
                }
                long cost = System.currentTimeMillis() - startTime;
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "tryOpenPreviewCallbackWithBuffer cost time:" + cost);
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "it's not need to set preview buffer , hasOnPreviewFrameListener is null");
                }
                // With no listeners the callback is removed, so the camera stops filling buffers.
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            }
        }
    }

    /**
     * Looks up the preview size from the camera info for each frame and passes it with the data to
     * dispatchPreviewFrame. Without a camera info or a size, the frame is logged and dropped.
     */
    @WorkerThread
    public final void handlePreviewFrame(final byte[] data) {
        CameraConfig cameraInfo = getCameraInfo();
        CameraSize previewSize = cameraInfo == null ? null : cameraInfo.getPreviewSize();
        if (previewSize != null) {
            dispatchPreviewFrame(data, previewSize.width, previewSize.height);
        } else {
            CameraLog.logInfo(tag, "onPreviewFrame previewSize is null!! un call onPreviewFrame");
        }
    }

    @Override
    public void setZoom(int zoom) {
    }

    /**
     * Restores the ringer mode that prepareTakePicture changed, under the same conditions, then
     * reports the preview as started. It runs after a JPEG arrives and after a failed capture.
     */
    @WorkerThread
    public final void onAfterTakePicture() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "After take picture.");
        }

        // This condition matches prepareTakePicture, so the restore runs only where a mode may
        // have been saved: shutter not muted, API level 23 or lower, and a manufacturer other than
        // the one named here.
        if (!shutterMuted && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    // Restores only when the mode differs. For example, a saved RINGER_MODE_NORMAL
                    // that was switched to silent is set back to normal, while a saved vibrate
                    // mode was not changed and compares equal.
                    if (audioManager.getRingerMode() != savedRingerMode) {
                        audioManager.setRingerMode(savedRingerMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        notifyPreviewStarted();
    }

    @Override
    public FocusExposureHost getRenderer() {
        return focusController;
    }

    /**
     * Runs on the camera thread just before camera.startPreview. Clearing previewCallbackAdded
     * makes prepareCamera queue fresh buffers and install the callback again for this start.
     */
    public final void onPrepareStartPreview() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Before camera start preview.");
        }

        previewCallbackAdded = false;

        prepareCamera();

        notifyBeforeStartPreview();
    }

    @Override
    public void setPictureRotation(int rotation) {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before set display rotation.");
            }
            return;
        }

        CameraInfoImpl cameraInfo = getCameraInfo();
        assert cameraInfo != null : "Opened camera info must not be null on set display rotation.";

        cameraInfo.onFocusAreasChanged(rotation);
    }

    /**
     * Removes the frame callback before the camera stops, then notifies listeners; camera must be
     * non-null.
     */
    public final void prepareStopPreview() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Before camera stop preview.");
        }

        camera.setPreviewCallbackWithBuffer(null);
        notifyBeforeStopPreview();
    }

    /**
     * Removes the buffered callback only once no preview frame listeners remain; otherwise it
     * stays so the remaining listeners keep getting frames. Expects an open camera.
     */
    @Override
    public void dispose() {
        synchronized (previewFrameLock) {
            if (!hasPreviewFrameListeners()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "tryClosePreviewCallbackWithBuffer");
                }
                camera.setPreviewCallbackWithBuffer(null);
                previewCallbackAdded = false;
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "tryClosePreviewCallbackWithBuffer failed, it also has other preview frame listeners");
                }
            }
        }
    }

    @Override
    public void setFocusArea(int displayWidth, int displayHeight, Rect bounds, int viewWidth, int viewHeight, boolean needAutoFocus, boolean supportMeteringArea) {

    }

    @Override
    public void setMeteringArea(int displayWidth, int displayHeight, Rect bounds, int viewWidth, int viewHeight, boolean supportMeteringArea) {

    }

    /**
     * Cancels any running autofocus, then silences the ringer for the capture when the shutter is
     * not muted, the API level is 23 or lower and the manufacturer is not the one named here.
     */
    @WorkerThread
    public final void prepareTakePicture() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Before take picture.");
        }

        cancelAutoFocusIfNeeded();

        if (!shutterMuted && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    // The current mode is saved first, but only a mode that is neither silent nor
                    // vibrate is switched to silent. For example, normal becomes silent now and is
                    // set back to normal in onAfterTakePicture.
                    savedRingerMode = audioManager.getRingerMode();
                    if (savedRingerMode != AudioManager.RINGER_MODE_SILENT && savedRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        notifyBeforeTakePicture();
    }

    /**
     * Even when cancelAutoFocus throws, onAutoFocusCanceled still clears autoFocusing and notifies.
     */
    public final void cancelAutoFocusIfNeeded() {
        // Does nothing when no autofocus is in progress, so capture, close and focus-mode changes
        // can call it unconditionally.
        if (autoFocusing) {
            try {
                camera.cancelAutoFocus();
            } catch (Exception e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause(tag, "cancelAutoFocus", e);
                }
            }
            onAutoFocusCanceled();
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Cancel auto focus.");
        }

        autoFocusing = false;
        notifyAutoFocusCanceled();
    }

    /**
     * Calls startPreviewWhenPrepared, which sends notifyCameraOpened, only when surfaceSet and
     * previewReady are both false.
     */
    public final void startPreviewIfReady() {
        if (!surfaceSet && !previewReady) {
            startPreviewWhenPrepared();
        }
    }

    /**
     * Reports onPreviewPrepared once a surface and a preview size are both set. previewReady stops
     * a repeat until a surface is cleared or the camera closes. For example, with the surface set
     * first, the later apply of a preview size fires it.
     */
    public final void maybeSetupPreview() {
        if (previewSizeSet && surfaceSet && !previewReady) {
            onPreviewPrepared();
            previewReady = true;
        }
    }

    /**
     * Runs only while previewing. On the camera thread the frame callback is removed first, then
     * the camera stops, the flags reset and startPreviewIfReady runs. A throw is logged and leaves
     * previewing true.
     */
    @Override
    public void stopPreview() {
        if (!previewing) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must start preview before stop preview.");
            }
            return;
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareStopPreview();

                    camera.stopPreview();

                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "Stop preview.");
                    }

                    onAfterStopPreview();
                    startPreviewIfReady();
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logErrorWithCause(tag, "Failed to stop preview: " + e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * Each call returns a new, empty builder, so staged values never carry over from an earlier
     * builder.
     */
    @Override
    public SettingsBuilder getParamsBuilder() {
        return new SettingsBuilder();
    }

    /**
     * The checks run on the calling thread; each missing precondition (camera, surface, preview
     * size) sends INTERNAL_START_PREVIEW_ERROR, and the preview is not started.
     */
    @Override
    public void startPreview() {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before start preview.");
            }
            notifyMessage("INTERNAL_START_PREVIEW_ERROR");
            return;
        }

        if (!surfaceSet) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must set surface before start preview.");
            }
            notifyMessage("INTERNAL_START_PREVIEW_ERROR");
            return;
        }

        if (!previewSizeSet) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must set preview size before start preview.");
            }
            notifyMessage("INTERNAL_START_PREVIEW_ERROR");
            return;
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StatisticsHolder.getReporter().getBaseReporter().markEvent("start_preview");

                    // Checked again on the camera thread because closeCamera or an eviction may
                    // have cleared camera between the check above and this task.
                    if (camera == null) {
                        notifyMessage("INTERNAL_START_PREVIEW_ERROR");
                        return;
                    }
                    onPrepareStartPreview();
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        // Retry once before reporting the failure
                        camera.startPreview();
                    }
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(tag, "Start preview.");
                    }
                    // previewing becomes true only after camera.startPreview has returned.
                    onStartPreviewDone();
                } catch (Exception e) {
                    // While paused, a failure sends only INTERNAL_START_PREVIEW_ERROR; otherwise
                    // it is logged and START_PREVIEW_ERROR goes out as a warning.
                    if (paused) {
                        notifyMessage("INTERNAL_START_PREVIEW_ERROR");
                        return;
                    }
                    e.printStackTrace();
                    if (CameraLog.isEnabled()) {
                        CameraLog.logErrorWithCause(tag, "Failed to start preview.", e);
                    }
                    notifyWarningMessage("START_PREVIEW_ERROR");
                }
            }
        });
    }

    /**
     * activeConfig cast to CameraInfoImpl; it is null after onCameraClosed until openCamera sets
     * it again.
     */
    public final CameraInfoImpl getCameraInfo() {
        return (CameraInfoImpl) activeConfig;
    }

    /**
     * Same rules as setPreviewDisplay, but for a SurfaceTexture. Both set the same surfaceSet
     * flag, so either kind of surface satisfies startPreview.
     */
    @Override
    public void setPreviewTexture(final SurfaceTexture texture) {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before set surface.");
            }
            return;
        }

        if (texture != null && texture != previewTexture) {
            try {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(tag, "Set camera preview surface.");
                }

                camera.setPreviewTexture(texture);

                previewTexture = texture;
                surfaceSet = true;
                maybeSetupPreview();
            } catch (Exception e) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logErrorWithCause(tag, "Failed to set preview surface texture.", e);
                }

                if (paused) {
                    return;
                }

                notifyWarningMessage("SET_SURFACE_ERROR");
            }

        } else if (texture == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(tag, "Clear camera preview surface.");
            }

            previewTexture = null;
            surfaceSet = false;
            previewReady = false;
        }
    }

    /**
     * Reads the parameters under cameraLock and pushes them into the camera info through
     * updateParameters. A throw from either step is retried once; a second throw is logged and
     * gives null, as does a closed camera. Callers must handle null.
     */
    @Nullable
    public Camera.Parameters getCameraParameters() {
        synchronized (cameraLock) {
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    getCameraInfo().updateParameters(parameters);
                    return parameters;
                } catch (Exception e) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        getCameraInfo().updateParameters(parameters);
                        return parameters;
                    } catch (Exception error) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logErrorWithCause(tag, "Failed to get camera parameters for " + error.getMessage(), error);
                        }
                        return null;
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Ignored once the camera is closed, so a late callback after close sends no notification.
     */
    @Override
    public void onAutoFocusFailed() {
        if (camera == null) {
            return;
        }

        autoFocusing = false;
        if (CameraLog.isEnabled()) {
            CameraLog.logInfo(tag, "Failed to auto focus.");
        }
        notifyAutoFocusFailed();
    }

    /**
     * On failure, clears the partial results (availableConfigs, pictureConfig and previewConfig)
     * so the single retry starts from nothing. A second failure is reported as
     * FAILED_TO_GET_CAMERA_INFO.
     */
    public final void initCameraInfo() {
        try {
            loadCameraInfos();
        } catch (Exception e) {
            try {
                availableConfigs.clear();
                pictureConfig = null;
                previewConfig = null;
                loadCameraInfos();
            } catch (Exception ex) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logException(tag, ex);
                }
                notifyWarningMessage("FAILED_TO_GET_CAMERA_INFO");
            }
        }
    }

    /**
     * Like onAutoFocusFailed, dropped when the camera is already closed.
     */
    @Override
    public void onAutoFocusSuccess() {
        if (camera == null) {
            return;
        }

        autoFocusing = false;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Auto focus success.");
        }
        notifyAutoFocusSuccess();
    }

    /**
     * Builds a CameraInfoImpl for each camera id and registers it with addConfig. The first
     * front-facing camera becomes the picture config and the first back-facing one the preview
     * config; only those two get video stabilization set to true.
     */
    public final void loadCameraInfos() {
        String model = Build.MODEL;
        int numOfCameras;
        // For the device models listed here the count is fixed at 2 in place of
        // Camera.getNumberOfCameras(), so ids 0 and 1 are queried.
        if ("vivo X9".equalsIgnoreCase(model) || "vivo Y79A".equalsIgnoreCase(model) || "vivo X9L".equalsIgnoreCase(model)
                || "vivo Y66I A".equalsIgnoreCase(model) || "vivo X9I".equalsIgnoreCase(model)) {
            numOfCameras = 2;
        } else {
            numOfCameras = Camera.getNumberOfCameras();
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "initCameraInfo numOfCameras:" + numOfCameras);
        }

        for (int i = 0; i < numOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);

            CameraInfoImpl camera = new CameraInfoImpl(i, cameraInfo);
            addConfig(camera);
            boolean videoStabilization = false;
            // Example: ids 0 back, 1 front, 2 back give preview config 0 and picture config 1. Id
            // 2 gets false because a preview config already exists.
            if ("FRONT_FACING".equals(camera.getCameraFacing()) && !hasPictureConfig()) {
                setPictureConfig(camera);
                videoStabilization = true;
            } else if ("BACK_FACING".equals(camera.getCameraFacing()) && !hasPreviewConfig()) {
                setPreviewConfig(camera);
                videoStabilization = true;
            }
            camera.setVideoStabilization(videoStabilization);
        }
    }

    /**
     * Cancels autofocus and turns off a lit torch on the calling thread, then releases the camera
     * on the camera thread. Does nothing when no camera is open.
     */
    @Override
    public void closeCamera() {
        if (camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must open camera before close it.");
            }
            return;
        }

        cancelAutoFocusIfNeeded();

        // A torch is switched to off when off is supported. storeFlashMode with apply = false
        // keeps this internal change from calling notifyFlashModeApplied.
        if ("torch".equals(activeConfig.getFlashMode())) {
            if (ListUtils.contains("off", activeConfig.getSupportedFlashModes())) {
                SettingsBuilder paramsBuilder = getParamsBuilder();
                paramsBuilder.storeFlashMode("off", false);
                paramsBuilder.apply();
            }
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    try {
                        // The error callback is cleared first, so errors from this camera during
                        // release no longer reach errorCallback.
                        camera.setErrorCallback(null);
                        camera.release();
                        onCameraClosed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The gate opens even when release throws, so a waiting setParameter is
                        // not held until its timeout; in that case onCameraClosed is skipped.
                        cameraReady.open();
                    }
                }
            }
        });
    }

    /**
     * Takes a picture, with orientation written as the picture rotation. It runs only while
     * previewing, and the capture itself is posted to the camera thread.
     */
    @Override
    public void setOrientation(int orientation, boolean autoFaceRotation, final boolean muteShutter) {

        if (!previewing) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(tag, "You must start preview before take picture.");
            }
            return;
        }

        final int rotation = orientation;
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // shutterMuted is written before prepareTakePicture, which reads it to decide
                    // whether to silence the ringer.
                    shutterMuted = muteShutter;
                    StatisticsHolder.getReporter().getEglReporter().getTimestampFor("camera_thread_take_picture", 2);
                    prepareTakePicture();
                    synchronized (cameraLock) {
                        // The rotation is written under cameraLock so it does not mix with other
                        // parameter writes. A failure here is only logged, and the picture is
                        // still taken.
                        Camera.Parameters cameraParameters = getCameraParameters();
                        if (cameraParameters != null) {
                            cameraParameters.setRotation(rotation);
                            getCameraInfo().onZoomChanged(rotation);
                            if (setParametersSafely(cameraParameters)) {
                                if (CameraLog.isEnabled()) {
                                    CameraLog.logVerbose(tag, "Set picture rotation: " + rotation);
                                }
                            } else if (CameraLog.isEnabled()) {
                                CameraLog.logInfo(tag, "Failed to set picture rotation before take picture.");
                            }
                        } else if (CameraLog.isEnabled()) {
                            CameraLog.logInfo(tag, "Failed to set picture rotation for camera parameters is null.");
                        }
                    }

                    pictureStartTime = System.currentTimeMillis();
                    // The shutter callback is passed only when muteShutter is true, and no raw
                    // callback is passed. The JPEG arrives later through PictureCallbackImpl.
                    camera.takePicture(muteShutter ? new ShutterCallbackImpl() : null, null, new PictureCallbackImpl());
                } catch (Exception e) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logErrorWithCause(tag, "Failed to take picture: " + e.getMessage(), e);
                    }

                    // A throw from any step reports the failure and then runs onAfterTakePicture,
                    // so the ringer mode is restored and preview-started is still notified.
                    onTakePictureFailed();
                    onAfterTakePicture();
                }
            }
        });
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * With no camera open, opening cameraReady lets a setParameter that is blocked in block()
     * return at once; it then sees stopped and gives up.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (camera == null) {
            cameraReady.open();
        }
    }

    /**
     * Answers from the camera info's isAutoFocusLockSupported and gives false when no camera info
     * is active. It decides whether a locked AE/AF may force FOCUS_MODE_AUTO.
     */
    public final boolean isAutoFocusSupported() {
        CameraInfoImpl cameraInfo = getCameraInfo();
        if (cameraInfo == null) {
            return false;
        }

        return cameraInfo.isAutoFocusLockSupported();
    }

    /**
     * Opens the numeric camera id on the camera thread. It refuses when a camera is already open
     * or the id is empty; a non-numeric id makes parseInt throw and is handled as an open error.
     */
    @MainThread
    public void openCamera(final String cameraId) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (camera != null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo(tag, "You must close current camera before open a new camera.");
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(cameraId)) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo(tag, "Camera id must not be null or empty on open camera.");
                        }
                        return;
                    }

                    // previewReady is reset so maybeSetupPreview can report again for the new
                    // camera.
                    previewReady = false;
                    // Camera.open is tried twice; a second throw goes to the outer catch.
                    try {
                        camera = Camera.open(Integer.parseInt(cameraId));
                    } catch (Exception e) {
                        camera = Camera.open(Integer.parseInt(cameraId));
                    }


                    // activeConfig must be set before getCameraParameters, which writes the
                    // fetched parameters into it.
                    activeConfig = findConfig(cameraId);
                    Camera.Parameters parameters = getCameraParameters();
                    if (camera == null || parameters == null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo(tag, "Failed to open camera for camera parameters is null.");
                        }
                        // When stopped, a failed open is cleaned up quietly: the camera is
                        // released, the gate opened and no failure reported.
                        if (stopped) {
                            try {
                                if (camera != null) {
                                    camera.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            camera = null;
                            cameraReady.open();
                            return;
                        }

                        handleOpenCameraError("OPEN_CAMERA_ERROR");
                    } else {
                        // errorCallback is registered only here, after a successful open.
                        camera.setErrorCallback(errorCallback);
                        onCameraOpened(cameraId, camera);
                    }
                } catch (Exception ex) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logErrorWithCause(tag, "Failed to open camera for " + ex.getMessage(), ex);
                    }
                    // Exceptions while stopped are only logged; otherwise they go through
                    // handleOpenCameraError, as a null result does.
                    if (stopped) {
                        return;
                    }
                    handleOpenCameraError("OPEN_CAMERA_ERROR");
                }

            }
        });
    }

    public final void startPreviewWhenPrepared() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Camera is prepared to start preview.");
        }

        notifyCameraOpened();
    }

    /**
     * Resets the per-camera state after release. getCameraInfo().reset() must run before
     * activeConfig is nulled, since getCameraInfo reads activeConfig. If AE/AF was locked,
     * listeners get notifyStateChanged(false) before the flag clears.
     */
    public final void onCameraClosed() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "On camera closed.");
        }

        camera = null;

        getCameraInfo().reset();
        activeConfig = null;

        surfaceSet = false;
        previewSizeSet = false;
        previewReady = false;
        autoFocusing = false;

        previewDisplay = null;
        previewTexture = null;

        if (aeAfLocked) {
            notifyStateChanged(false);
        }

        aeAfLocked = false;

        notifyCameraRelease();
    }

    public final void onPreviewPrepared() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "Camera is prepared to start preview.");
        }
        notifyPreviewPrepared();
    }

    @Override
    public boolean isCameraOpen() {
        return camera != null;
    }

    public final void onStartPreviewDone() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "After camera start preview.");
        }
        previewing = true;
        notifyAfterCameraStartPreview();
    }

    @WorkerThread
    public final void onTakePictureFailed() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(tag, "On take picture failed.");
        }

        notifyTakePictureFailed();
    }

    /**
     * The same byte array is queued again right after dispatch, so receivers must copy what they
     * need before returning, because a later frame may overwrite it.
     */
    public class PreviewFrameCallbackImpl implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            handlePreviewFrame(data);

            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Forwards the shutter moment to notifyShutter; setOrientation passes it only when muteShutter
     * is true.
     */
    public class ShutterCallbackImpl implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            notifyShutter();
        }
    }

    /**
     * Used as the JPEG callback. It handles the bytes, then runs onAfterTakePicture to restore the
     * ringer and report the preview as started.
     */
    public class PictureCallbackImpl implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            onJpegPictureTaken(data);
            onAfterTakePicture();
        }
    }

    /**
     * Collects camera parameter changes and applies them together.
     */
    public class SettingsBuilder implements CameraApi.ParamsBuilder {
        /**
         * Unset values are null, or -1 for zoom, beautyLevel and jpegQuality. applyToParameters
         * writes only staged values, apart from JPEG quality and the recording hint.
         */
        public String flashMode = null;
        public String focusMode = null;
        public PreviewSize previewSize = null;
        public PictureSize pictureSize = null;
        public float zoom = -1;
        public int[] previewFps = null;
        public Integer exposureValue = null;
        public Boolean oisEnabled = null;
        public int[] fpsRange = null;
        public int beautyLevel = -1;
        public int jpegQuality = -1;
        public Boolean videoStabilization = null;
        public Boolean zslEnabled = null;
        public Boolean zsdEnabled = null;
        /**
         * Whether apply calls notifyFlashModeApplied for the staged flash mode; storeFlashMode
         * sets it together with flashMode.
         */
        public boolean flashApplyNow;

        /**
         * Stages x only when exposure is supported and min <= x <= max. For example, with a range
         * of -12..12 a value of 15 is dropped silently and the earlier staged value stays.
         */
        @Override
        public CameraApi.ParamsBuilder setExposureCompensation(int x) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set Exposure value.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on Exposure value";

            if (!cameraInfo.isExposureSupported() || (x > cameraInfo.getMaxExposureCompensation()) || (x < cameraInfo.getMinExposureCompensation())) {
                return this;
            }

            exposureValue = x;
            return this;
        }

        /**
         * Staged only on devices whose manufacturer matches the string checked here, and only for
         * levels of 0 or more; it is written as the face-beauty parameter.
         */
        @Override
        public CameraApi.ParamsBuilder setBeautyLevel(int beautyLevel) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before setMeiosBeautyLevel.");
                }
                return this;
            }

            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (beautyLevel < 0) {
                    return this;
                }
                this.beautyLevel = beautyLevel;
            }

            return this;
        }

        @Override
        public CameraApi.ParamsBuilder setFlashMode(String mode) {
            storeFlashMode(mode, true);
            return this;
        }

        /**
         * Stored without a range or camera check; -1 means unset, and applyToParameters then uses
         * 100.
         */
        @Override
        public CameraApi.ParamsBuilder setJpegQuality(int quality) {
            jpegQuality = quality;
            return this;
        }

        /**
         * Clamps zoom into the camera info's [min, max] with a warning; e.g. min 1.0 and max 4.0
         * turn 5.0 into 4.0. applyToParameters later maps the factor to a zoom index.
         */
        @Override
        public CameraApi.ParamsBuilder setZoom(float zoom) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set zoom.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set zoom";

            if (zoom < cameraInfo.getMinZoom()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(tag, "The value must be greater than or equal the minimum zoom value.");
                }
                zoom = cameraInfo.getMinZoom();
            }

            if (zoom > cameraInfo.getMaxZoom()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(tag, "The value must be less than or equal the maximum zoom value.");
                }
                zoom = cameraInfo.getMaxZoom();
            }
            this.zoom = zoom;

            return this;
        }

        /**
         * Stages oisEnabled, which is a separate field from videoStabilization. It is staged only
         * for the manufacturer checked here and for cameras that are not back facing, and becomes
         * the vendor OIS parameter as 1 or 0.
         */
        @Override
        public CameraApi.ParamsBuilder setVideoStabilization(boolean videoStabilization) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before setMeiosOisEnabled.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on setMeiosOisEnabled";

            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (!"BACK_FACING".equals(cameraInfo.getCameraFacing())) {
                    this.oisEnabled = videoStabilization;
                }
            }
            return this;
        }

        /**
         * Stages the size after the null and camera checks; the size is not compared with the
         * supported sizes here.
         */
        @Override
        public CameraApi.ParamsBuilder setPictureResolution(PictureSize size) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set picture size.");
                }
                return this;
            }

            if (size == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "Picture size must not be null.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set picture size";

            cameraInfo.getPictureSize();
            pictureSize = size;
            return this;
        }

        /**
         * range must hold min and max at indices 0 and 1, which applyToParameters passes to
         * setPreviewFpsRange.
         */
        @Override
        public CameraApi.ParamsBuilder setPreviewFpsRange(int[] range) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before setPreviewFps.");
                }
                return this;
            }

            this.previewFps = range;
            return this;
        }

        /**
         * Stores lock in zslEnabled, which applyToParameters uses to switch the zsl parameter;
         * null leaves zsl untouched.
         */
        @Override
        public CameraApi.ParamsBuilder setAutoWhiteBalanceLock(Boolean lock) {
            zslEnabled = lock;
            return this;
        }

        /**
         * Stores lock in zsdEnabled, which drives the zsd-mode parameter in applyToParameters.
         */
        @Override
        public CameraApi.ParamsBuilder setAutoExposureLock(Boolean lock) {
            zsdEnabled = lock;
            return this;
        }

        /**
         * Stages only a mode listed among the supported focus modes; an unsupported mode is logged
         * and dropped.
         */
        @Override
        public CameraApi.ParamsBuilder setFocusMode(String mode) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set focus mode.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set focus mode.";

            if (!ListUtils.contains(mode, cameraInfo.getSupportedFocusModes())) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(tag, "Focus mode [" + mode + "] is not supported.");
                }
                return this;
            }

            // A running autofocus is cancelled as soon as a new mode is staged, before apply is
            // called.
            cancelAutoFocusIfNeeded();

            cameraInfo.getCurrentFocusMode();
            focusMode = mode;

            return this;
        }

        /**
         * Checks size before the camera, unlike the other setters. The size reaches the camera and
         * previewSizeSet only through apply.
         */
        @Override
        public CameraApi.ParamsBuilder setPreviewResolution(PreviewSize size) {
            if (size == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "Preview size must not be null on set preview size.");
                }
                return this;
            }

            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set preview size.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set preview size.";

            cameraInfo.getPreviewSize();
            previewSize = size;

            return this;
        }

        /**
         * Maps a zoom factor to an index in zoomRatios, whose values are factors times 100 and
         * must be ascending for binarySearch. An exact match gives its index, otherwise the next
         * larger ratio, or the last one when zoom is above them all. E.g. with [100,150,200,400],
         * 1.5 gives 1, 1.3 (130, insertion point 1) gives 1, and 5.0 (insertion point 4, which
         * equals the size) gives 3. A null or empty list gives 0.
         */
        public final int findZoomIndex(float zoom, List<Integer> zoomRatios) {
            if (zoomRatios == null || zoomRatios.isEmpty()) {
                return 0;
            }

            // The cast truncates, e.g. 1.257 * 100 becomes 125.
            int index = Collections.binarySearch(zoomRatios, (int) (zoom * 100));

            if (index < 0) {
                index = -(index + 1);
                if (index == zoomRatios.size()) {
                    index--;
                }
            }

            return index;
        }

        /**
         * Stages mode when the camera lists it as supported. apply controls whether apply later
         * calls notifyFlashModeApplied: setFlashMode passes true and closeCamera's torch-off
         * passes false.
         */
        public final CameraApi.ParamsBuilder storeFlashMode(String mode, boolean apply) {
            if (camera == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(tag, "You must open camera before set flash mode.");
                }
                return this;
            }

            CameraInfoImpl cameraInfo = getCameraInfo();
            assert cameraInfo != null : "Opened camera info must not be null on set flash mode.";

            if (!ListUtils.contains(mode, cameraInfo.getSupportedFlashModes())) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(tag, "Flash mode [" + mode + "] is not supported.");
                }
                return this;
            }

            cameraInfo.getFlashMode();
            flashMode = mode;
            flashApplyNow = apply;

            return this;
        }

        /**
         * Writes the staged values in one setParameters call. Only on success, under cameraLock,
         * does it record them on the camera info and send notifications; on failure each staged
         * value is just logged.
         */
        @Override
        public boolean apply() {
            boolean ok = applyToParameters();
            CameraInfoImpl cameraInfo = getCameraInfo();
            if (ok) {
                synchronized (cameraLock) {
                    if (cameraInfo != null) {
                        if (flashMode != null) {
                            cameraInfo.setCurrentFlashMode(flashMode);
                            if (flashApplyNow) {
                                notifyFlashModeApplied(flashMode);
                            }
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set flash mode: " + flashMode);
                            }
                        }

                        // The staged mode is recorded as current even when aeAfLocked made
                        // applyToParameters write FOCUS_MODE_AUTO, so
                        // FocusController.lockAeAf(false) restores it later.
                        if (focusMode != null) {
                            cameraInfo.setCurrentFocusMode(focusMode);
                            notifyFocusModeApplied(focusMode);
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set focus mode: " + focusMode);
                            }
                        }

                        // Recording the preview size sets previewSizeSet and may trigger
                        // maybeSetupPreview before listeners hear notifyPreviewSizeChanged.
                        if (previewSize != null) {
                            cameraInfo.setCurrentPreviewSize(previewSize);
                            previewSizeSet = true;
                            maybeSetupPreview();
                            notifyPreviewSizeChanged(previewSize);
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set preview size: " + previewSize);
                            }
                        }

                        if (pictureSize != null) {
                            cameraInfo.setCurrentPictureSize(pictureSize);
                            notifyPictureSizeChanged(pictureSize);
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set picture size: " + pictureSize);
                            }
                        }

                        if (zoom != -1) {
                            cameraInfo.setCurrentZoom(zoom);
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set zoom value: " + zoom);
                            }
                        }

                        if (previewFps != null) {
                            cameraInfo.onPreviewFpsChanged(previewFps);
                            if (previewFps.length > 1) {
                                if (CameraLog.isEnabled()) {
                                    CameraLog.logVerbose(tag, "Set preview fps: " + previewFps[0] + "-" + previewFps[1]);
                                }
                            } else {
                                if (CameraLog.isEnabled()) {
                                    CameraLog.logVerbose(tag, "Set preview fps error params.");
                                }
                            }

                        }

                        if (exposureValue != null) {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set exposure value: " + exposureValue);
                            }
                            cameraInfo.setCurrentExposure(exposureValue);
                        }

                        if (videoStabilization != null) {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set video stabilization: " + videoStabilization);
                            }
                        }

                        if (zslEnabled != null) {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set zsl: " + zslEnabled);
                            }
                        }

                        if (zsdEnabled != null) {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "Set zsd: " + zsdEnabled);
                            }
                        }

                        // Called whether or not zslEnabled was staged, so a null value is passed
                        // on as it is.
                        cameraInfo.setZslEnable(zslEnabled);
                    }
                }
            } else {
                if (flashMode != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set flash mode: " + flashMode);
                    }
                }

                if (focusMode != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set focus mode: " + focusMode);
                    }
                }

                if (previewSize != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set preview size: " + previewSize);
                    }
                }

                if (pictureSize != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set picture size: " + pictureSize);
                    }
                }

                if (zoom != -1) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set zoom value: " + zoom);
                    }
                }

                if (previewFps != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set preview fps: " + previewFps[0] + "-" + previewFps[1]);
                    }
                }

                if (exposureValue != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed to set exposure value: " + exposureValue);
                    }
                }

                if (videoStabilization != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed Set video stabilization: " + videoStabilization);
                    }
                }

                if (zslEnabled != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed Set zsl: " + zslEnabled);
                    }
                }

                if (zsdEnabled != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(tag, "Failed Set zsd: " + zsdEnabled);
                    }
                }

            }

            return ok;
        }

        /**
         * Reads fresh parameters, writes each staged value into them and commits with
         * setParametersSafely, all under cameraLock. Returns false when no parameters can be read
         * or the commit fails.
         */
        public final boolean applyToParameters() {
            synchronized (cameraLock) {
                Camera.Parameters cameraParameters = getCameraParameters();
                if (cameraParameters != null) {

                    if (flashMode != null) {
                        String flash = flashMode;
                        cameraParameters.setFlashMode(flash.toString());
                    }

                    if (focusMode != null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(tag, "ae af updateParameters set mode:" + focusMode + " isLocked:" + aeAfLocked);
                        }
                        // While AE/AF is locked, the requested mode is not written.
                        // FOCUS_MODE_AUTO goes in when isAutoFocusSupported; otherwise the focus
                        // mode stays as it is.
                        if (aeAfLocked) {
                            if (isAutoFocusSupported()) {
                                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            }
                        } else {
                            String focusMode = this.focusMode;
                            cameraParameters.setFocusMode(focusMode.toString());
                        }
                    }

                    // A staged picture size also sets the picture format to JPEG and reports its
                    // width and height to the statistics reporter.
                    if (pictureSize != null) {
                        StatisticsHolder.getReporter().getEglReporter().reportEglVersion(pictureSize.width, pictureSize.height);
                        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                        cameraParameters.setPictureFormat(ImageFormat.JPEG);
                    }

                    if (previewSize != null) {
                        cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                    }

                    // zoom is a factor; findZoomIndex converts it against the camera's zoom
                    // ratios.
                    if (zoom != -1) {
                        cameraParameters.setZoom(findZoomIndex(zoom, getCameraInfo().getZoomRatios()));
                    }

                    if (previewFps != null) {
                        cameraParameters.setPreviewFpsRange(previewFps[0], previewFps[1]);
                    }

                    if (exposureValue != null) {
                        cameraParameters.setExposureCompensation(exposureValue);
                    }

                    if (oisEnabled != null) {
                        cameraParameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
                    }

                    // fpsRange is written after previewFps, so when both are set fpsRange wins; it
                    // needs exactly two entries.
                    if (fpsRange != null && fpsRange.length == 2) {
                        cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                    }

                    if (beautyLevel != -1) {
                        cameraParameters.set("face-beauty", beautyLevel);
                    }

                    if (videoStabilization != null) {
                        cameraParameters.setVideoStabilization(videoStabilization);
                    }

                    // Applied on every apply, whatever fields were set: 100 unless a quality was set.
                    cameraParameters.setJpegQuality(jpegQuality != -1 ? jpegQuality : 100);

                    // The recording hint is cleared on each apply that reads parameters.
                    cameraParameters.setRecordingHint(false);

                    // ZSL is switched only when the parameters carry zsl-values and report
                    // zsl-hdr-supported as true. It changes only from off to on, or on to off,
                    // when the target value appears in zsl-values, which is a substring match.
                    if (zslEnabled != null) {
                        String zslValues = cameraParameters.get("zsl-values");
                        String zslHdrSupported = cameraParameters.get("zsl-hdr-supported");
                        if (zslValues != null && "true".equals(zslHdrSupported)) {
                            if (zslEnabled) {
                                if ("off".equals(cameraParameters.get("zsl")) && zslValues.contains("on")) {
                                    cameraParameters.set("zsl", "on");
                                    if (CameraLog.isEnabled()) {
                                        CameraLog.logVerbose(tag, "turn on zsl");
                                    }
                                }
                            } else {
                                if ("on".equals(cameraParameters.get("zsl")) && zslValues.contains("off")) {
                                    cameraParameters.set("zsl", "off");
                                    if (CameraLog.isEnabled()) {
                                        CameraLog.logVerbose(tag, "turn off zsl");
                                    }
                                }
                            }
                        } else {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(tag, "turn off zsl, not support");
                            }
                        }
                    }


                    // ZSD follows the same pattern using zsd-mode-values and zsd-mode, without the
                    // HDR check.
                    if (zsdEnabled != null) {
                        String zsdValues = cameraParameters.get("zsd-mode-values");
                        if (zsdValues != null) {
                            if (zsdEnabled) {
                                if (zsdValues.contains("on") && "off".equals(cameraParameters.get("zsd-mode"))) {
                                    cameraParameters.set("zsd-mode", "on");
                                    if (CameraLog.isEnabled()) {
                                        CameraLog.logVerbose(tag, "turn on zsd");
                                    }
                                }
                            } else {
                                if (zsdValues.contains("off") && "on".equals(cameraParameters.get("zsd-mode"))) {
                                    cameraParameters.set("zsd-mode", "off");
                                    if (CameraLog.isEnabled()) {
                                        CameraLog.logVerbose(tag, "turn off zsd");
                                    }
                                }
                            }
                        }
                    }

                    // On devices in DeviceBlocklist, antibanding is set to 50hz when it is not
                    // already and the camera lists 50hz as supported.
                    if (DeviceBlocklist.isCurrentDeviceBlocked()) {
                        String currentAntiBanding = cameraParameters.getAntibanding();
                        if (!"50hz".equals(currentAntiBanding)) {
                            List<String> antibandingList = cameraParameters.getSupportedAntibanding();
                            if (antibandingList != null && antibandingList.size() > 0) {
                                if (antibandingList.contains("50hz")) {
                                    cameraParameters.setAntibanding("50hz");
                                }
                            }
                        }
                    }

                    // Returns the commit result; false makes apply log each staged value without
                    // recording it.
                    return setParametersSafely(cameraParameters);
                } else {
                    return false;
                }
            }
        }
    }

}
