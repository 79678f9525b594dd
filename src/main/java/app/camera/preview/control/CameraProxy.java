/*
 * Links a host screen to a StateCamera. The host's lifecycle calls build the camera layout and
 * surface, switch orientation tracking on and off, open the camera on start and close it on stop.
 * Camera events update the held camera info and are passed on to the Builder's callbacks and every
 * plugin. An open goes through a permission check, a choice of camera and the open request. The
 * open event then applies sizes and modes, sets the display orientation and attaches the surface,
 * and the preview-prepared event starts the preview. Surface and camera info may arrive in either
 * order; whichever comes second attaches the preview display.
 */
package app.camera.preview.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.controller.BaseCamera;
import app.camera.controller.CameraApi;

import java.util.List;

/**
 * The MTCamera that MTCamera.Builder.build() makes: it drives the StateCamera through the host's
 * lifecycle and turns the camera's events into the Builder's callbacks and the plugins' hooks.
 * StateCamera/CameraApi names do not say what they do: setLongParameter opens, configureCamera
 * takes the picture, setSupportedSizes focuses; and their listener calls arrive as
 * onCameraInfoChanged (opened), onCameraClosed
 * (preview prepared), onCameraOpened (preview started), onCameraPrepared (preview stopped),
 * onCameraStarted (closed), onPictureFinished / onPictureEnd / onPictureStart (capture begins,
 * ends, fails), onAutoFocusEnd / onAutoFocusCancel / onAutoFocusStart / onAutoFocusMove (focus
 * starts, succeeds, fails, is cancelled).
 */
public class CameraProxy extends MTCamera implements CameraApi.CameraStateListener, CameraApi.CameraErrorListener,
        CameraApi.PictureListener, CameraApi.AutoFocusListener, CameraApi.ShutterListener, CameraApi.PreviewFrameListener {

    private static final long OPEN_TIMEOUT_MS = 3000;

    private final StateCamera camera;
    private final Builder builder;
    private final CameraContainer host;
    /**
     * Set by the open event and cleared by the close event; null means no camera is open, and most
     * callbacks check it before firing.
     */
    @Nullable
    private CameraInfoImpl cameraInfo;
    /**
     * Held from surface creation to destruction, so an open that completes later can still attach
     * it.
     */
    @Nullable
    private SurfaceHolder surfaceHolder;
    @Nullable
    private MTCameraLayout cameraLayout;
    @Nullable
    private MTGestureDetector gestureDetector;
    @Nullable
    private OrientationEventListener orientationListener;
    /**
     * The device orientation rounded to 0, 90, 180 or 270; used for picture rotation.
     */
    private int deviceOrientation;
    /**
     * True between onStart and onStop; gates reopening after a permission grant and restarting the
     * preview after a capture.
     */
    private boolean started;
    /**
     * Set when open found no permission and the host will ask; a grant reopens only while this is
     * set.
     */
    private boolean waitingForPermission;
    /**
     * Blocks a second takePicture until the capture ends, fails or the camera closes.
     */
    private boolean takingPicture;
    /**
     * Set by each takePicture and used up by the next preview-stopped event.
     */
    private boolean resetAfterCapture;
    /**
     * Starts from the Builder; applied to a captured picture only for a front camera.
     */
    private boolean needMirror;

    /**
     * Registers for every StateCamera event up front, except frame delivery, which is subscribed
     * only when the Builder has a frame callback.
     */
    public CameraProxy(StateCamera camera, Builder builder) {
        this.camera = camera;
        this.builder = builder;
        this.host = builder.host;
        this.needMirror = builder.mirror;
        camera.addOnCameraStateChangedListener(this);
        camera.addOnCameraErrorListener(this);
        camera.addOnTakeJpegPictureListener(this);
        camera.addOnAutoFocusListener(this);
        camera.addOnShutterListener(this);
        if (builder.previewFrameCallback != null) {
            camera.addOnPreviewFrameListener(this);
        }
    }

    // ----- host lifecycle -----

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onContainerCreate(host, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Context context = view.getContext();
        // Reuses a layout with the camera id if the host view has one; otherwise, when the root is
        // a ViewGroup, a new full-size layout goes behind its children at index 0.
        View found = view.findViewById(builder.cameraId);
        if (found instanceof MTCameraLayout) {
            cameraLayout = (MTCameraLayout) found;
        } else if (view instanceof ViewGroup) {
            cameraLayout = new MTCameraLayout(context);
            cameraLayout.setId(builder.cameraId);
            ((ViewGroup) view).addView(cameraLayout, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A root that has neither gives no layout, and everything below, the orientation listener
        // included, is skipped.
        if (cameraLayout == null) {
            MeltaZaLog.error("No camera layout in the host view.");
            return;
        }
        // The SurfaceView goes behind the layout's other children; its holder callbacks drive
        // onSurfaceCreated and onSurfaceDestroyed, and size changes are ignored.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                onSurfaceCreated(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                onSurfaceDestroyed(holder);
            }
        });
        cameraLayout.addView(surfaceView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Plugins hear only a real change of bounds; both rects they get are the layout's bounds,
        // as separate copies.
        cameraLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (l != ol || t != ot || r != or || b != ob) {
                Rect rect = new Rect(l, t, r, b);
                for (BaseCameraController plugin : builder.plugins) {
                    plugin.onDisplayRectChanged(rect, new Rect(rect));
                    plugin.onPreviewRectChanged(rect, new Rect(rect));
                }
            }
        });
        if (builder.gestureListener != null) {
            gestureDetector = new MTGestureDetector(context, builder.gestureListener);
            // The Builder keeps the same detector instance.
            builder.gestureDetector = gestureDetector;
        }
        final android.view.GestureDetector callbackDetector = builder.gestureCallback == null ? null
                : new android.view.GestureDetector(context, new GestureCallbackAdapter(builder.gestureCallback));
        cameraLayout.setOnTouchListener(new View.OnTouchListener() {
            private MotionEvent downEvent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The down event is copied because the system recycles the event after
                    // dispatch; the copy is replaced on the next down.
                    downEvent = MotionEvent.obtain(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downEvent != null) {
                    // A click means the up is within touch slop of the down on both axes: with a
                    // slop of 24 px, a move of 10 px across and 30 px down is not a click.
                    int slop = android.view.ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    boolean click = Math.abs(event.getX() - downEvent.getX()) <= slop
                            && Math.abs(event.getY() - downEvent.getY()) <= slop;
                    for (BaseCameraController plugin : builder.plugins) {
                        plugin.dispatchTouchActionUp(event, downEvent, click);
                    }
                }
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                if (callbackDetector != null) {
                    callbackDetector.onTouchEvent(event);
                    // onMajorFingerUp follows every up, after the detector has handled it.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        builder.gestureCallback.onMajorFingerUp(event);
                    }
                }
                // Returning true keeps the layout receiving the rest of each gesture.
                return true;
            }
        });
        for (BaseCameraController plugin : builder.plugins) {
            plugin.attachLayout(host, cameraLayout, savedInstanceState);
        }
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, and 350 gives 360,
                // which wraps to 0. Every plugin gets the new value.
                deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                for (BaseCameraController plugin : builder.plugins) {
                    plugin.setOrientation(deviceOrientation);
                }
            }
        };
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Attaches the surface now only if a camera is already open; otherwise the open event
        // attaches it.
        if (cameraInfo != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later open from attaching a destroyed surface.
        surfaceHolder = null;
    }

    @Override
    public void onStart() {
        started = true;
        // Plugins start before the open request, so they are ready for its events.
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onContainerStart(host);
        }
        open();
    }

    @Override
    public void onResume() {
        // Orientation is tracked only while resumed, and only on devices that can detect it.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onStop() {
        started = false;
        // The camera closes before the plugins hear of the stop.
        close();
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onContainerStop(host);
        }
    }

    @Override
    public void onDestroy() {
        // Only releases the camera; closing it is left to onStop.
        camera.release();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result counts. A grant reopens when open was waiting and the host is
        // started; an empty result, as from a cancelled request, changes nothing; a denial clears
        // the wait and reports CAMERA_PERMISSION_DENIED.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (waitingForPermission && started) {
                waitingForPermission = false;
                open();
            }
        } else if (grantResults.length > 0) {
            waitingForPermission = false;
            notifyError(CameraError.CAMERA_PERMISSION_DENIED);
        }
    }

    @Override
    public void setSurfaceRects(List<SurfaceRect> surfaceRects, List<SurfaceRect> previewRects) {
        if (surfaceRects == null || surfaceRects.isEmpty()) {
            return;
        }
        // Only the first rect of each list is used; with no preview rects the display rect is used
        // for both.
        Rect display = surfaceRects.get(0).rect;
        Rect preview = previewRects != null && !previewRects.isEmpty() ? previewRects.get(0).rect : display;
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onDisplayRectChanged(display, preview);
            plugin.onPreviewRectChanged(preview, display);
        }
    }

    // ----- camera -----

    /**
     * Opens the camera of the facing the Builder asked for (the settings' default, else the render
     * controller's, else the back camera). Without the camera permission it waits for
     * onRequestPermissionsResult when the host asks for it, else it reports CAMERA_PERMISSION_DENIED.
     */
    @Override
    public void open() {
        Context context = host.getContext();
        // With no context the permission check is skipped and the open goes ahead.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (builder.autoRequestPermission) {
                // The proxy only marks that it is waiting; onRequestPermissionsResult then
                // reopens.
                waitingForPermission = true;
            } else {
                notifyError(CameraError.CAMERA_PERMISSION_DENIED);
            }
            return;
        }
        CameraInfoImpl target = findCamera();
        if (target == null) {
            notifyError(CameraError.OPEN_CAMERA_ERROR);
            return;
        }
        // The camera id and the 3000 ms value are handed over; the outcome comes back through the
        // listener methods.
        camera.setLongParameter(target.getCameraId(), OPEN_TIMEOUT_MS);
    }

    @Nullable
    private CameraInfoImpl findCamera() {
        // The camera list is read only from a BaseCamera delegate; any other delegate yields no
        // camera and so an OPEN_CAMERA_ERROR.
        if (!(camera.cameraDelegate instanceof BaseCamera)) {
            return null;
        }
        List<CameraInfoImpl> infos = ((BaseCamera) camera.cameraDelegate).cameraInfos;
        CameraInfoImpl front = null;
        CameraInfoImpl back = null;
        // If a device lists several cameras of one facing, the last of each is kept.
        for (CameraInfoImpl info : infos) {
            if (info.getFacing() == Facing.FRONT) {
                front = info;
            } else if (info.getFacing() == Facing.BACK) {
                back = info;
            }
        }
        // The settings are asked first and told which facings exist; no settings, or null from
        // them, falls back to the Builder's facing.
        Facing facing = builder.settings != null ? builder.settings.getDefaultFacing(front != null, back != null) : null;
        if (facing == null) {
            facing = builder.facing;
        }
        // Front is used only when asked for and present. Any other case prefers back, then front,
        // then the first camera listed, so a FRONT request on a device with only an external
        // camera gets that camera.
        if (facing == Facing.FRONT && front != null) {
            return front;
        }
        if (back != null) {
            return back;
        }
        return front != null ? front : (infos.isEmpty() ? null : infos.get(0));
    }

    @Override
    public void close() {
        // The wait is cleared first, so a grant that arrives after a stop does not reopen.
        waitingForPermission = false;
        // The preview stops before the camera closes; if the camera is already closed, nothing is
        // called.
        if (camera.isCameraOpen()) {
            if (camera.isPreviewing()) {
                camera.stopPreview();
            }
            camera.closeCamera();
        }
    }

    @Override
    public boolean isOpened() {
        return camera.isCameraOpen();
    }

    @Override
    public boolean isPreviewing() {
        return camera.isPreviewing();
    }

    @Override
    public boolean setFlashMode(FlashMode flashMode) {
        // Returns false, with no settings touched, when no camera is open or the mode is not
        // offered; otherwise returns what apply reports.
        if (cameraInfo == null || !cameraInfo.isFlashSupported() || !cameraInfo.getFlashModes().contains(flashMode)) {
            return false;
        }
        return camera.getSettingsBuilder().setFlashMode(flashMode).apply();
    }

    @Override
    public void setMirror(boolean needMirror) {
        // Affects only pictures captured after this call.
        this.needMirror = needMirror;
    }

    @Override
    public boolean isTakingPicture() {
        return takingPicture;
    }

    /**
     * @param resetCamera start the preview again once the capture has stopped it
     */
    @Override
    public void takePicture(boolean resetCamera) {
        // Ignored while a capture runs, no camera is open or the preview is stopped.
        if (takingPicture || cameraInfo == null || !camera.isPreviewing()) {
            return;
        }
        takingPicture = true;
        resetAfterCapture = resetCamera;
        // A shutter callback is asked for only when the Builder has one.
        camera.configureCamera(pictureRotation(cameraInfo), false, builder.shutterCallback != null);
    }

    @Override
    public boolean isFocusAvailable() {
        return cameraInfo != null && cameraInfo.isFocusSupported();
    }

    @Override
    public void setFocusAndMeteringAreas(@Nullable List<Area> focusAreas, @Nullable List<Area> meteringAreas) {
        camera.setSupportedSizes(focusAreas, meteringAreas);
    }

    /**
     * A front sensor subtracts the device turn and a back one adds it: a back sensor at 90 with
     * the device at 270 gives 0, and a front sensor at 270 with the device at 90 gives 180.
     */
    private int pictureRotation(CameraInfoImpl info) {
        if (info.getFacing() == Facing.FRONT) {
            return (info.getOrientation() - deviceOrientation + 360) % 360;
        }
        return (info.getOrientation() + deviceOrientation) % 360;
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation, in the
     * mirrored form for a front camera. With the display at 0, a front sensor at 270 gives (360 -
     * 270) % 360 = 90, and a back sensor at 90 gives 90.
     */
    private int displayOrientation(CameraInfoImpl info) {
        int degrees = 0;
        Context context = host.getContext();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
        }
        if (info.getFacing() == Facing.FRONT) {
            return (360 - (info.getOrientation() + degrees) % 360) % 360;
        }
        return (info.getOrientation() - degrees + 360) % 360;
    }

    /** The largest size, or the one the settings ask for. */
    private void applySettings(CameraInfoImpl info) {
        // The preview always gets the largest area, while the picture size comes from the settings
        // first. Focus and flash modes are set only if the camera offers them, JPEG quality only
        // if positive, and every change goes out in one apply.
        CameraApi.SettingsBuilder settings = camera.getSettingsBuilder();
        PreviewSize previewSize = largest(info.getPreviewSizes());
        PictureSize pictureSize = builder.settings != null ? builder.settings.getDefaultPictureSize(info) : null;
        if (pictureSize == null) {
            pictureSize = largest(info.getPictureSizes());
        }
        if (previewSize != null) {
            settings.setPreviewSize(previewSize);
        }
        if (pictureSize != null) {
            settings.setPictureSize(pictureSize);
        }
        if (builder.settings != null) {
            FocusMode focusMode = builder.settings.getDefaultFocusMode(info);
            if (focusMode != null && info.getFocusModes().contains(focusMode)) {
                settings.setFocusMode(focusMode);
            }
            FlashMode flashMode = builder.settings.getDefaultFlashMode(info);
            if (flashMode != null && info.isFlashSupported() && info.getFlashModes().contains(flashMode)) {
                settings.setFlashMode(flashMode);
            }
            int quality = builder.settings.getDefaultJpegQuality();
            if (quality > 0) {
                settings.setJpegQuality(quality);
            }
        }
        settings.apply();
    }

    @Nullable
    private static <T extends Size> T largest(@Nullable List<T> sizes) {
        T best = null;
        if (sizes != null) {
            for (T size : sizes) {
                // The strict comparison keeps the first of equal areas, so of 1920x1080 and
                // 1440x1440 (both 2,073,600 pixels) whichever is listed first wins.
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    private void notifyError(CameraError error) {
        // Errors go only to the camera listener; without one they are dropped.
        if (builder.cameraListener != null) {
            builder.cameraListener.onError(this, error);
        }
    }

    // ----- CameraApi.CameraStateListener (see the class comment for what each one means) -----

    @Override
    public void onCameraInfoChanged(CameraApi api, @NonNull CameraInfoImpl info) {
        // The info is stored and given to every plugin before settings and orientation are
        // applied, so the callbacks below can read it.
        cameraInfo = info;
        for (BaseCameraController plugin : builder.plugins) {
            plugin.setCameraInfo(info);
        }
        applySettings(info);
        camera.setDisplayOrientation(displayOrientation(info));
        if (cameraLayout != null) {
            cameraLayout.setCameraOpened(true);
        }
        if (builder.stateCallback != null) {
            builder.stateCallback.onCameraOpened(this, info);
        }
        if (builder.cameraListener != null) {
            builder.cameraListener.onCameraOpenedListener(this, info);
        }
        // If the surface came first it is attached now; otherwise onSurfaceCreated attaches it.
        if (surfaceHolder != null) {
            camera.setPreviewDisplay(surfaceHolder);
        }
    }

    @Override
    public void onCameraClosed(CameraApi api) {
        // The preview is prepared: surface and preview size are set.
        camera.startPreview();
        // onCameraReady fires only while info is held.
        if (cameraInfo != null && builder.cameraListener != null) {
            builder.cameraListener.onCameraReady(this, cameraInfo);
        }
    }

    @Override
    public void onCameraSwitched(CameraApi api) {
        if (builder.previewFrameCallback != null) {
            builder.previewFrameCallback.onStart();
        }
    }

    @Override
    public void onCameraOpened(CameraApi api) {
        // The preview has started.
        if (cameraInfo == null) {
            // Without info, no callback fires.
            return;
        }
        if (builder.stateCallback != null) {
            builder.stateCallback.onPreviewStarted(this, cameraInfo);
        }
        if (builder.cameraListener != null) {
            builder.cameraListener.onPreviewStartedListener(this, cameraInfo);
            builder.cameraListener.onCameraStarted(this, cameraInfo);
        }
    }

    @Override
    public void onPreviewReady(CameraApi api) {
    }

    @Override
    public void onCameraPrepared(CameraApi api) {
        // The preview has stopped.
        if (cameraInfo != null) {
            if (builder.stateCallback != null) {
                builder.stateCallback.onPreviewStopped(this, cameraInfo);
            }
            if (builder.cameraListener != null) {
                builder.cameraListener.onPreviewStopped(this, cameraInfo);
            }
        }
        // The preview restarts only when takePicture asked for it and the host is still started;
        // the flag is cleared, so a single stop triggers a single restart.
        if (resetAfterCapture && started) {
            resetAfterCapture = false;
            camera.startPreview();
        }
    }

    @Override
    public void onCameraStarted(CameraApi api) {
        // The camera has been closed.
        CameraInfoImpl closed = cameraInfo;
        // The info is cleared, the capture flag reset and the plugins told before the callbacks,
        // so the callbacks see no open camera; closed keeps the info to hand to them.
        cameraInfo = null;
        takingPicture = false;
        for (BaseCameraController plugin : builder.plugins) {
            plugin.setCameraInfo(null);
        }
        if (cameraLayout != null) {
            cameraLayout.setCameraOpened(false);
        }
        // Close callbacks fire only if a camera had been open.
        if (closed != null) {
            if (builder.stateCallback != null) {
                builder.stateCallback.onCameraClosed(this, closed);
            }
            if (builder.cameraListener != null) {
                builder.cameraListener.onCameraClosedListener(this, closed);
                builder.cameraListener.onCameraStopped(this, closed);
            }
        }
    }

    @Override
    public void onFocusModeChanged(@NonNull FocusMode focusMode) {
        // Plugins hear of the change before the camera listener.
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onFocusModeChanged();
        }
        if (builder.cameraListener != null) {
            builder.cameraListener.onFocusModeChanged(focusMode);
        }
    }

    @Override
    public void onFlashModeChanged(@NonNull FlashMode flashMode) {
        if (builder.cameraListener != null) {
            builder.cameraListener.onFlashModeChanged(flashMode);
        }
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
    }

    @Override
    public void onCameraError(CameraApi api, @NonNull CameraError error) {
    }

    // ----- CameraApi.CameraErrorListener -----

    @Override
    public void onError(CameraError cameraError) {
        // Camera errors take the same path as permission and open failures.
        notifyError(cameraError);
    }

    // ----- CameraApi.PictureListener -----

    @Override
    public void onPictureFinished() {
        // The capture begins.
        if (builder.pictureCallback != null && cameraInfo != null) {
            builder.pictureCallback.onCaptureStart(this, cameraInfo);
        }
    }

    @Override
    public void onPictureCaptured(PictureInfo picture) {
        if (cameraInfo == null) {
            return;
        }
        // Rotation uses the device orientation at delivery time; mirroring needs both the mirror
        // flag and a front camera.
        picture.rotation = pictureRotation(cameraInfo);
        picture.deviceOrientation = deviceOrientation;
        picture.needMirror = needMirror && cameraInfo.getFacing() == Facing.FRONT;
        picture.aspectRatio = cameraInfo.getAspectRatio();
        // the surface fills the camera layout with the whole frame: the part shown is all of the picture
        picture.cropRect = new RectF(0, 0, 1, 1);
        if (builder.pictureCallback != null) {
            builder.pictureCallback.onPictureTaken(this, cameraInfo, picture);
        }
    }

    @Override
    public void onPictureEnd() {
        // takingPicture is cleared on both end and failure, so another capture can start.
        takingPicture = false;
        if (builder.pictureCallback != null && cameraInfo != null) {
            builder.pictureCallback.onCaptureEnd(this, cameraInfo);
        }
    }

    @Override
    public void onPictureStart() {
        // The capture failed.
        takingPicture = false;
        if (builder.pictureCallback != null && cameraInfo != null) {
            builder.pictureCallback.onCaptureError(this, cameraInfo);
        }
    }

    // ----- CameraApi.AutoFocusListener -----

    @Override
    public void onAutoFocusEnd() {
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onAutoFocusStart(this);
        }
    }

    @Override
    public void onAutoFocusCancel() {
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onAutoFocusSuccess(this);
        }
    }

    @Override
    public void onAutoFocusStart() {
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onAutoFocusFailed(this);
        }
    }

    @Override
    public void onAutoFocusMove() {
        for (BaseCameraController plugin : builder.plugins) {
            plugin.onAutoFocusCanceled(this);
        }
    }

    // ----- shutter and frames -----

    @Override
    public void onShutter() {
        if (builder.shutterCallback != null) {
            builder.shutterCallback.onShutter();
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes) {
        // The field is read once, so the check and the call see the same value.
        CameraInfoImpl info = cameraInfo;
        if (builder.previewFrameCallback != null && info != null) {
            builder.previewFrameCallback.onPreviewFrame(this, info, bytes);
        }
    }

    /** Turns Android's gestures into the Builder's GestureCallback. */
    private class GestureCallbackAdapter extends android.view.GestureDetector.SimpleOnGestureListener {

        private final GestureCallback callback;
        /**
         * Copy of the last down event, handed to the tap callbacks as the gesture's start.
         */
        private MotionEvent downEvent;

        GestureCallbackAdapter(GestureCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            downEvent = MotionEvent.obtain(e);
            callback.onMajorFingerDown(e);
            callback.onDown(e);
            // Returning true lets the detector go on to report taps and flings.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return callback.onTap(downEvent, e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // True when the tap lies within the layout's bounds, edges included; false with no
            // layout.
            boolean inDisplay = cameraLayout != null
                    && e.getX() >= 0 && e.getY() >= 0
                    && e.getX() <= cameraLayout.getWidth() && e.getY() <= cameraLayout.getHeight();
            callback.onSingleTap(downEvent, e, inDisplay);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Mostly vertical flings, ties included, are not handled. A horizontal one goes by the
            // sign of the x velocity: vx = -800 with vy = 300 is right to left.
            if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            return velocityX < 0 ? callback.onFlingFromRightToLeft(e1, e2, velocityX, velocityY)
                    : callback.onFlingFromLeftToRight(e1, e2, velocityX, velocityY);
        }
    }
}
