/*
 * Runs a camera preview on behalf of a screen: it opens the camera picked from the configured
 * facing once permission is held, applies picture, preview, flash and focus settings when camera
 * info arrives, and shows or hides a cover over the preview while the camera opens or switches.
 * Camera-switch, aspect-ratio and restore work is tracked in shared atomic flags, which later
 * callbacks such as onCameraPrepared and onCameraOpened read to pick their branch. Each
 * preparation re-arms a first-frame latch: the first preview frame posts onFirstFrameAvailable to
 * the main looper, which hides the cover or ends a pending aspect-ratio switch. A main-looper
 * handler reports a permission failure when no frame arrives within 3500 ms of an open. Captured
 * pictures get mirror, rotation, EXIF and a display rectangle filled in before they are logged.
 */
package app.camera.preview.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.camera.controller.CameraApi;
import app.camera.preview.control.util.DisplayUtils;
import app.camera.preview.control.util.FlashUtils;
import app.camera.preview.control.util.ImageUtils;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCamera.AspectRatio;
import com.renvozo.library.account.camera.library.MTCamera.CameraError;
import com.renvozo.library.account.camera.library.MTCamera.Facing;
import com.renvozo.library.account.camera.library.MTCamera.FlashMode;
import com.renvozo.library.account.camera.library.MTCamera.FocusMode;
import com.renvozo.library.account.camera.library.MTCamera.SecurityProgram;
import com.renvozo.library.account.camera.library.MTCameraLayout;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.camera.library.basecamera.StateCamera;
import com.renvozo.library.account.camera.library.util.MTGestureDetector;
import com.renvozo.library.account.util.MeltaZaLog;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends AbstractCameraCallbacks and overrides its callbacks; its state is kept in public fields,
 * which the static accessors at the end of the class read for the handler.
 */
public class CameraPreviewController extends AbstractCameraCallbacks {

    /**
     * The only message code sent to or handled by mainHandler; scheduleOpenTimeout posts it, and
     * onCameraPrepared removes it.
     */
    private static final int MSG_OPEN_CAMERA_TIME_OUT = 0;
    /**
     * Fallback order used by getFocusMode when the configured mode is unsupported: the first entry
     * the camera supports wins.
     */
    public static final FocusMode[] focusModes = new FocusMode[]{
            FocusMode.CONTINUOUS_PICTURE, FocusMode.AUTO,
            FocusMode.FIXED, FocusMode.OFF
    };

    public StateCamera stateCamera;

    public String otherCameraId;

    public CameraContainer container;

    //摄像头预览布局的ID
    public int layoutId;

    /**
     * Preference source queried for facing, flash, focus, picture and preview sizes, JPEG quality
     * and the other values applied in onCameraInfoChanged.
     */
    public MTCamera.c cameraConfig;
    public MTCameraLayout cameraLayout;
    public OrientationTracker orientationTracker;
    public MainThreadHandler mainHandler;

    /**
     * Used only in the restore branch of onCameraPrepared, where a non-null value is applied as
     * the preview size while pendingRestore is set.
     */
    public MTCamera.p_2 pendingSize;
    /**
     * Null until onCameraInfoChanged runs; the support checks then report false, but several
     * methods dereference it without a check.
     */
    public CameraInfoImpl cameraInfo;
    /**
     * Starts as a fresh instance so equals and a() calls never see null; only applyPreviewParams
     * replaces it.
     */
    public MTCamera.o_2 previewParams = new MTCamera.o_2();
    /**
     * handleOpenFailure chooses between its two warnings by whether this list is empty.
     */
    public List<SecurityProgram> securityPrograms = new ArrayList<>();

    /**
     * attachSurface uses the holder when both surface fields are set; detachSurface clears only
     * one of them per call.
     */
    public SurfaceHolder surfaceHolder;

    public SurfaceTexture surfaceTexture;

    /**
     * Orientation snapshot taken when a picture is requested, later copied into the capture result
     * and used to pick the display rectangle's axis order.
     */
    public int jpegOrientation;

    /**
     * Set by every preview frame and cleared on a camera switch; the open-timeout handler treats a
     * false value as a sign the camera permission was denied.
     */
    public final AtomicBoolean frameReceived = new AtomicBoolean(false);

    /**
     * True only when takePictureInternal was called with fromOnPause; onPictureEnd then calls
     * stateCamera.g().
     */
    public boolean jpegPending;
    public final AtomicBoolean switchingCamera = new AtomicBoolean(false);
    public final AtomicBoolean switchingAspectRatio = new AtomicBoolean(false);
    public final AtomicBoolean pendingRestore = new AtomicBoolean(false);
    public final AtomicBoolean previewParamsChanging = new AtomicBoolean(false);
    /**
     * Re-armed by onCameraPrepared and cleared by the first preview frame, so
     * onFirstFrameAvailable is posted once per preparation.
     */
    public final AtomicBoolean waitingFirstFrame = new AtomicBoolean(true);
    /**
     * Gate for the first-frame callback; while false, onPreviewFrame only records that a frame
     * arrived.
     */
    public final AtomicBoolean firstFrameEnabled = new AtomicBoolean(true);
    public final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    /**
     * Cleared in onPause and set again by onCameraStarted and onCameraPrepared; updatePreviewCover
     * shows nothing while it is false.
     */
    public final AtomicBoolean previewCoverEnabled = new AtomicBoolean(true);

    /**
     * Consulted only while switchingCamera is set, to decide whether the cover is shown during the
     * switch.
     */
    public boolean keepCoverOnSwitch = true;

    /**
     * Set when camera info arrives and cleared in onCameraStarted; aspect-ratio switches and
     * isPreviewReady both require it.
     */
    public boolean cameraOpened;
    /**
     * Set in onCreateCamera so that onStartCamera does not open the camera a second time; cleared
     * once camera info arrives or an open error is reported.
     */
    public boolean opening = false;

    //预览界面持亮
    public boolean highlightScreen;
    public boolean fpsEnabled;
    //自定义手势识别
    public MTGestureDetector gestureDetector;

    /**
     * Copies the options into fields; options.d must be non-null because its context is read
     * straight away to build the orientation tracker.
     */
    public CameraPreviewController(StateCamera stateCamera, MTCamera.b options) {
        super(stateCamera);
        this.container = options.d;
        this.stateCamera = stateCamera;
        this.layoutId = options.b;
        this.cameraConfig = options.a;
        this.orientationTracker = new OrientationTracker(container.getContext());
        this.mainHandler = new MainThreadHandler(this);
        this.fpsEnabled = options.e;
        this.gestureDetector = options.o;
        this.highlightScreen = options.p;
        this.keepCoverOnSwitch = options.q;
    }

    /**
     * Returns false while cameraInfo is null, so every flash mode counts as unsupported before the
     * camera has reported its info.
     */
    public boolean isFlashModeSupported(FlashMode mode) {
        return cameraInfo != null && FlashUtils.isSupported(mode, cameraInfo.o());
    }

    /**
     * Uses the same FlashUtils.isSupported helper as the flash check, against the camera's
     * focus-mode list.
     */
    public boolean isFocusModeSupported(FocusMode mode) {
        return cameraInfo != null && FlashUtils.isSupported(mode, cameraInfo.p());
    }

    /**
     * Requires both stateCamera.x() and the cameraOpened flag that onCameraInfoChanged sets.
     */
    public boolean canSwitchAspectRatio() {
        return stateCamera.x() && cameraOpened;
    }

    public boolean canTakePicture() {
        return !isBusy() && stateCamera.Y();
    }

    @Override
    public boolean isCameraReady() {
        return stateCamera.d0();
    }

    /**
     * 是否正在切换摄像头、预览比例等操作
     */
    @Override
    public boolean isBusy() {
        // Busy while a restore, a preview-params change, a camera switch or an aspect-ratio switch
        // is pending, or while stateCamera.c0() is true.
        return pendingRestore.get()
                || previewParamsChanging.get()
                || switchingCamera.get()
                || switchingAspectRatio.get()
                || pendingRestore.get()
                || stateCamera.c0();
    }

    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    public boolean isPreviewReady() {
        return stateCamera.s() && cameraOpened;
    }

    @Override
    public void onPreviewReady(CameraApi camera) {
        super.onPreviewReady(camera);
    }

    /**
     * A null or empty id from chooseCameraId leaves the camera unopened and reports nothing.
     */
    public final void openCurrentCamera() {
        final String cameraId = chooseCameraId();
        if (!TextUtils.isEmpty(cameraId)) {
            stateCamera.C(cameraId, 5000L);
        }
    }

    /**
     * Works on a copy from previewParams.a(), lets cameraConfig.h derive the result and applies it
     * only when an aspect-ratio switch is allowed.
     */
    public final void initPreviewParams() {
        if (canSwitchAspectRatio()) {
            MTCamera.o_2 params = cameraConfig.h(previewParams.a());
            MeltaZaLog.debug("Initialize preview params: " + params);
            applyPreviewParams(params);
        }
    }

    /**
     * Null or equal params only clear previewParamsChanging; otherwise the old params are copied
     * before the field is replaced, so onPreviewParamsChanged compares against the previous state.
     */
    public final void applyPreviewParams(MTCamera.o_2 params) {
        if (params != null && !this.previewParams.equals(params)) {
            MTCamera.o_2 oldParams = this.previewParams.a();
            this.previewParams = params;
            onPreviewParamsChanged(params, oldParams);
        } else {
            previewParamsChanging.set(false);
        }
    }

    public CameraContainer getCameraContext() {
        return container;
    }

    // 打开相机后迟迟收不到预览帧时，按权限被拒处理
    public final void scheduleOpenTimeout() {
        // Handled 3500 ms later by MainThreadHandler, which reports CAMERA_PERMISSION_DENIED if
        // stateCamera.d0() holds and still no frame has arrived.
        mainHandler.sendEmptyMessageDelayed(MSG_OPEN_CAMERA_TIME_OUT, 3500L);
    }

    public final boolean isMirrorEnabled() {
        return cameraConfig.e();
    }

    public final int getExposure() {
        return cameraConfig.d();
    }

    public final int getJpegQuality() {
        return cameraConfig.g();
    }

    /**
     * Returns false when the container has no context, so a detached container never opens the
     * camera.
     */
    public final boolean hasCameraPermission() {
        Context context = container.getContext();
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the CameraInfoImpl as an MTCamera.d; it stays null until onCameraInfoChanged has
     * run.
     */
    @Nullable
    public MTCamera.d getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Both cover hooks do nothing until bindLayout has stored a layout; subclasses may override
     * them.
     */
    public void onHidePreviewCover() {
        MeltaZaLog.debug("onHidePreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.e();
        }
    }

    public void onShowPreviewCover() {
        MeltaZaLog.debug("onShowPreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.i();
        }
    }

    /**
     * Posts on the main looper, so the cover is hidden on the main thread even when the delay is
     * zero.
     */
    public final void scheduleHidePreviewCover(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onHidePreviewCover();
            }
        }, delay);
    }

    @Override
    public void onPictureEnd() {
        if (jpegPending) {
            stateCamera.g();
        }
    }

    /**
     * Runs on the main looper through onPreviewFrame's post. During an aspect-ratio switch it ends
     * the switch with a 50 ms cover delay; otherwise it hides the cover at once.
     */
    public void onFirstFrameAvailable() {
        MeltaZaLog.debug("On first frame available.");
        firstFrameAvailable.set(true);
        if (switchingAspectRatio.get()) {
            onAspectRatioSwitched(cameraInfo.m(), 50);
        } else {
            scheduleHidePreviewCover(0);
        }
    }

    /**
     * A non-empty security-program list gets the doubtful-program warning; an empty list gets the
     * unknown-security warning.
     */
    public final void handleOpenFailure() {
        if (!getSecurityPrograms().isEmpty()) {
            warnDoubtfulSecurityPrograms(securityPrograms);
        } else {
            onPermissionDeniedBySecurity();
        }
    }

    /**
     * Overridable hooks; both defaults only log.
     */
    public void warnDoubtfulSecurityPrograms(@NonNull List<SecurityProgram> securityPrograms) {
        MeltaZaLog.warn("Doubtful security programs: " + securityPrograms);
    }

    public void onPermissionDeniedBySecurity() {
        MeltaZaLog.warn("Camera permission denied by unknown security programs.");
    }

    public final List<SecurityProgram> getSecurityPrograms() {
        return securityPrograms;
    }

    /**
     * Does nothing unless stateCamera.V() holds; the holder takes precedence over the texture.
     */
    public void attachSurface() {
        if (stateCamera.V()) {
            if (surfaceHolder != null) {
                stateCamera.B(surfaceHolder);
            } else if (surfaceTexture != null) {
                stateCamera.i(surfaceTexture);
            }
        }
    }

    /**
     * Clears the field before handing null to the camera, and only when stateCamera.V() holds; the
     * texture branch is skipped whenever a holder is set.
     */
    public void detachSurface() {
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (stateCamera.V()) {
                stateCamera.B(null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (stateCamera.V()) {
                stateCamera.i(null);
            }
        }
    }

    /**
     * The config picks a facing from the availability flags; null falls back to front, then back.
     * A facing that is asked for but absent also falls back, front first. Example: config asks
     * FRONT, only a back camera exists, so the else branch returns stateCamera.q(). With no camera
     * the result is null.
     */
    @Nullable
    public final String chooseCameraId() {
        String cameraId = null;
        boolean hasBack = stateCamera.h();
        boolean hasFront = stateCamera.l();
        Facing facing = cameraConfig.a(hasFront, hasBack);
        if (facing == null) {
            if (hasFront) {
                facing = Facing.FRONT;
            } else if (hasBack) {
                facing = Facing.BACK;
            }
        }

        if (facing == Facing.FRONT && hasFront) {
            cameraId = stateCamera.v();
        } else if (facing == Facing.BACK && hasBack) {
            cameraId = stateCamera.q();
        } else {
            if (hasFront) {
                cameraId = stateCamera.v();
            } else if (hasBack) {
                cameraId = stateCamera.q();
            }
        }
        return cameraId;
    }

    /**
     * Stores the new holder and re-attaches it; attachSurface skips the camera call while
     * stateCamera.V() is false.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder) {
        MeltaZaLog.debug("onSurfaceChanged() called with: surface = [" + holder + "]");
        surfaceHolder = holder;
        attachSurface();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        MeltaZaLog.debug("onSurfaceDestroyed() called with: surface = [" + holder + "]");
        // Storing the holder first makes detachSurface take its holder branch, which clears the
        // field again and passes null to the camera.
        surfaceHolder = holder;
        detachSurface();
    }

    /**
     * Binding path for containers that are not activities; activity containers bind in onCreate
     * instead. findViewById may return null, and setupLayout then dereferences it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        MTCameraLayout cameraLayout = (MTCameraLayout) container.findViewById(layoutId);
        bindLayout(cameraLayout);
        setupLayout(container, cameraLayout, savedInstanceState);
    }

    /**
     * Pushes the FPS flag, the extra gesture detector and config-derived preview params into the
     * layout, then calls cameraLayout.j() so the layout uses them.
     */
    public void setupLayout(@NonNull CameraContainer cameraContext,
                            @NonNull MTCameraLayout cameraLayout,
                            Bundle savedInstanceState) {

        cameraLayout.setFpsEnabled(fpsEnabled);
        cameraLayout.setExtraGestureDetector(gestureDetector);
        cameraLayout.setPreviewParams(cameraConfig.h(previewParams.a()));

        cameraLayout.j();
    }

    /**
     * A null layout is ignored and any previously bound layout stays in place.
     */
    public final void bindLayout(MTCameraLayout cameraLayout) {
        if (cameraLayout != null) {
            cameraLayout.setCameraLayoutCallback(this);
            this.cameraLayout = cameraLayout;
        }
    }

    @Override
    public boolean setFlashMode(FlashMode mode) {
        if (!stateCamera.U() || switchingCamera.get() || switchingAspectRatio.get()) {
            MeltaZaLog.warn("Current camera state is not allow to set flash mode.");
            return false;
        }
        CameraApi.SettingsBuilder builder = stateCamera.r();
        builder.setFlashMode(mode);
        return builder.apply();
    }

    @Nullable
    public final FlashMode getFlashMode() {
        // The configured mode is returned only when the camera supports it; otherwise null.
        FlashMode mode = cameraConfig.b(cameraInfo);
        return isFlashModeSupported(mode) ? mode : null;
    }

    @Nullable
    public final FocusMode getFocusMode() {
        // Example: the config asks for AUTO but the camera supports only FIXED and OFF; the loop
        // skips CONTINUOUS_PICTURE and AUTO and returns FIXED. If nothing is supported the result
        // is null.
        FocusMode mode = cameraConfig.c(cameraInfo);
        if (mode != null && isFocusModeSupported(mode)) {
            return mode;
        }
        for (FocusMode focusMode : focusModes) {
            if (isFocusModeSupported(focusMode)) {
                return focusMode;
            }
        }
        return null;
    }

    @Override
    public void onFocusAreasChanged(List<MTCamera.a> areas, List<MTCamera.a> weights) {
        if (stateCamera.Q()) {
            stateCamera.E(areas, weights);
        }
    }

    @Nullable
    public final MTCamera.n_2 getPendingOptions() {
        MTCamera.n_2 size = cameraConfig.f(cameraInfo);
        return (size == null || size.equals(cameraInfo.c())) ? null : size;
    }

    @Nullable
    public final MTCamera.p_2 getPreviewSize(MTCamera.n_2 pictureSize) {
        // Falls back to 640x480 when the config yields no size, and returns null when the result
        // equals the current preview size.
        MTCamera.p_2 size = cameraConfig.i(cameraInfo, pictureSize);
        if (size == null) {
            size = new MTCamera.p_2(640, 480);
        }
        return size.equals(cameraInfo.h()) ? null : size;
    }

    @Override
    public void onCameraInfoChanged(CameraApi camera, @NonNull CameraInfoImpl cameraInfo) {
        cameraOpened = true;
        this.opening = false;
        this.cameraInfo = cameraInfo;

        initPreviewParams();

        lockOrientation();
        applyDisplayRotation();

        attachSurface();

        // The picture size is resolved first because the preview size is derived from it.
        MTCamera.n_2 pendingSize = getPendingOptions();
        MTCamera.p_2 newSize = getPreviewSize(pendingSize);
        FlashMode flashMode = getFlashMode();
        FocusMode focusMode = getFocusMode();
        int jpegQuality = getJpegQuality();
        boolean mirrorEnable = isMirrorEnabled();
        int exposure = getExposure();

        // All settings go through one builder, committed by a single apply().
        CameraApi.SettingsBuilder builder = stateCamera.r();
        builder.setPictureSize(pendingSize);
        builder.setPreviewSize(newSize);
        builder.setFlashMode(flashMode);
        builder.setFocusMode(focusMode);
        builder.setJpegQuality(jpegQuality);
        builder.setAutoExposure(mirrorEnable);
        builder.setZoom(exposure);
        builder.apply();

        cameraLayout.setCameraOpened(true);

        updateSurfaceRect();

        // Saves orientation and rotation keyed by facing; skipped when the container has no
        // context.
        Context context = container.getContext();
        if (context != null) {
            DisplayUtils.saveOrientation(context, cameraInfo.a(), cameraInfo.j());
            DisplayUtils.saveRotation(context, cameraInfo.a(), cameraInfo.i());
        }

        // Cleared so the first frame of the new session is awaited again and no restore stays
        // pending.
        firstFrameAvailable.set(false);
        pendingRestore.set(false);
    }

    @Override
    public void onCameraStarted(CameraApi camera) {
        if (switchingCamera.get() && !TextUtils.isEmpty(otherCameraId)) {
            MeltaZaLog.debug("Open the other one camera.");
            stateCamera.C(otherCameraId, 5000L);
        } else {
            cameraLayout.setAnimEnabled(false);
        }
        cameraOpened = false;
        previewCoverEnabled.set(true);
        updatePreviewCover();
    }

    /**
     * Clears both switch flags first. If the camera is ready and a frame was already seen, the
     * cover is hidden after the delay; if not, onFirstFrameAvailable hides it later, because
     * switchingAspectRatio is now false.
     */
    public void onAspectRatioSwitched(@NonNull MTCamera.AspectRatio to, int delay) {
        switchingAspectRatio.set(false);
        previewParamsChanging.set(false);
        if (isCameraReady() && isFirstFrameAvailable()) {
            scheduleHidePreviewCover(delay);
        }
        MeltaZaLog.debug("----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    @Override
    public void onCameraPrepared(CameraApi camera) {
        super.onCameraPrepared(camera);
        waitingFirstFrame.set(true);
        firstFrameAvailable.set(false);
        previewCoverEnabled.set(true);
        mainHandler.removeMessages(MSG_OPEN_CAMERA_TIME_OUT);

        if (switchingCamera.get()) {
            stateCamera.n();
        } else if (switchingAspectRatio.get()) {

            // Recomputes sizes for the new aspect ratio; null entries mean the current size
            // already matches.
            MTCamera.n_2 pictureSize = getPendingOptions();
            MTCamera.p_2 newSize = getPreviewSize(pictureSize);
            CameraApi.SettingsBuilder builder = stateCamera.r();
            builder.setPictureSize(pictureSize);
            builder.setPreviewSize(newSize);
            builder.apply();

            updateSurfaceRect();

            stateCamera.g();
        } else if (pendingRestore.get() && pendingSize != null) {
            CameraApi.SettingsBuilder builder = stateCamera.r();
            builder.setPreviewSize(pendingSize);
            builder.apply();

            onPreviewSizeChanged(pendingSize);

            stateCamera.g();
        }
    }

    /**
     * When stateCamera.S() holds, passes the aspect ratio in previewParams.i to cameraInfo.J;
     * callers must make sure cameraInfo is non-null.
     */
    public void lockOrientation() {
        if (stateCamera.S()) {
            cameraInfo.J(previewParams.i);
        }
    }

    /**
     * Needs an activity to compute the rotation; without one the camera keeps its current display
     * rotation.
     */
    public final void applyDisplayRotation() {
        if (container.getActivity() != null) {
            int rotation = FlashUtils.getDisplayOrientation(cameraInfo, container.getActivity());
            stateCamera.D(rotation);
        }
    }

    @Override
    public void onCameraClosed(CameraApi camera) {
        if (stateCamera.W()) {
            stateCamera.g();
        }
    }

    @Override
    public void onPreviewSizeChanged(@NonNull MTCamera.p_2 size) {
        cameraLayout.setPreviewSize(size);
        cameraLayout.k();
    }

    /**
     * Only clears the switch flag and logs; the cover is hidden later through the first-frame
     * path.
     */
    public void onCameraSwitched() {
        switchingCamera.set(false);
        MeltaZaLog.debug("Switch camera success.");
        MeltaZaLog.debug("----------------------- Switch Camera Finish ------------------------");
    }

    @Override
    public void onCameraOpened(CameraApi camera) {
        if (switchingCamera.get()) {
            onCameraSwitched();
        } else if (pendingRestore.get()) {
            pendingRestore.set(false);
            checkPictureRatio(cameraInfo);
        } else {
            scheduleOpenTimeout();
        }
        cameraLayout.setAnimEnabled(true);
    }

    @Override
    public void onCameraSwitched(CameraApi camera) {
        frameReceived.set(false);
        checkPictureRatio(cameraInfo);
    }

    /**
     * Warns when the two ratios differ by more than 0.05. Example: picture 4000x3000 gives 1.333
     * and preview 1920x1080 gives 1.778; the difference is 0.444, so it warns. Null info or null
     * sizes skip the check.
     */
    public final void checkPictureRatio(MTCamera.d cameraInfo) {
        if (cameraInfo != null) {
            MTCamera.q_2 pictureSize = cameraInfo.c();
            MTCamera.q_2 previewSize = cameraInfo.h();
            if (pictureSize != null && previewSize != null) {
                float pictureRatio = pictureSize.a * 1f / pictureSize.b;
                float previewRatio = previewSize.a * 1f / previewSize.b;
                if (Math.abs(pictureRatio - previewRatio) > 0.05f) {
                    MeltaZaLog.warn("Picture size ratio ["
                            + pictureSize + ", " + pictureRatio + "] must equal to preview size ratio ["
                            + previewSize + ", " + previewRatio + "].");
                }
            }
        }
    }

    @Override
    public void onPictureCaptured(MTCamera.m_2 result) {
        // GN151 机型上，图片像素数与当前图片尺寸不符时不处理
        if ("GN151".equalsIgnoreCase(Build.MODEL) && isPreviewReady() && result.a != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(result.a);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, new Rect(), options);
            MTCamera.q_2 size = cameraInfo.c();
            if (size.a * size.b != options.outWidth * options.outHeight) {
                return;
            }
        }

        // Without a context, mirroring is off and rotation is 0, so the EXIF orientation below is
        // computed from those defaults.
        Context context = container.getContext();
        if (context != null) {
            result.h = ImageUtils.needMirror(context, cameraInfo.a() == Facing.FRONT);
            result.f = ImageUtils.getRotation(
                    context,
                    result.a,
                    cameraInfo.a() == Facing.FRONT,
                    cameraInfo.g()
            );
        } else {
            result.h = false;
            result.f = 0;
            MeltaZaLog.error("Failed to init mirror flag and rotation as context is null.");
        }
        result.d = ImageUtils.getExifOrientation(result.f, result.h);
        result.e = ImageUtils.parseExif(result.a);
        result.b = cameraInfo.m();
        result.g = jpegOrientation;

        RectF displayRect = cameraLayout.getDisplayRectOnSurface();

        // Values 1 to 3 are scaled to degrees, so 1 becomes 90; any other value is used as it is.
        int rotation = DisplayUtils.getRotation(context, cameraInfo.a());
        if (rotation == 1 || rotation == 2 || rotation == 3) {
            rotation *= 90;
        }

        // Example: a capture orientation of 270 plus a display rotation of 90 gives 0, so the
        // rectangle is kept. A sum of 90 or 270 swaps the x and y coordinates.
        rotation = (result.g + rotation) % 360;
        if (rotation == 0 || rotation == 180) {
            result.c = new RectF(
                    displayRect.left,
                    displayRect.top,
                    displayRect.right,
                    displayRect.bottom
            );
        } else {
            result.c = new RectF(
                    displayRect.top,
                    displayRect.left,
                    displayRect.bottom,
                    displayRect.right
            );
        }

        MeltaZaLog.debug("On jpeg picture taken: " + result);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        frameReceived.set(true);
        if (firstFrameEnabled.get() && waitingFirstFrame.get()) {
            waitingFirstFrame.set(false);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    /**
     * Empty hooks for subclasses; OrientationTracker calls the first only when the snapped
     * orientation changes, and the second for every known raw reading.
     */
    public void onDeviceOrientationChanged(int orientation) {

    }

    public void onRawOrientationChanged(int rawOrientation) {

    }

    @Override
    public void takePicture(boolean ignoreOrientation) {
        takePictureInternal(ignoreOrientation, false);
    }

    /**
     * Checks canTakePicture, then checks stateCamera.Y() again. The snapped device orientation is
     * converted to a JPEG rotation for the camera; a refused request calls onTakePictureFailed.
     */
    public void takePictureInternal(boolean ignoreOrientation, boolean fromOnPause) {
        if (canTakePicture()) {
            if (stateCamera.Y()) {
                this.jpegPending = fromOnPause;
                this.jpegOrientation = orientationTracker.getOrientation();
                int orientation = FlashUtils.getJpegRotation(cameraInfo, jpegOrientation);
                stateCamera.o(orientation, false, ignoreOrientation);
            }
        } else {
            MeltaZaLog.warn("Current camera state is not allow to take jpeg picture.");
            onTakePictureFailed();
        }
    }

    @Override
    public void onAutoFocusStart() {

    }

    @Override
    public void onAutoFocusEnd() {

    }

    @Override
    public void onAutoFocusMove() {

    }

    @Override
    public void onAutoFocusCancel() {

    }

    @Override
    public void onError(CameraError error) {
        super.onError(error);
        if (error == CameraError.FAILED_TO_GET_CAMERA_INFO) {
            handleOpenFailure();
        }
    }

    @Override
    public void onCameraError(CameraApi camera, @NonNull CameraError error) {
        opening = false;
        switch (error) {
            case OPEN_CAMERA_ERROR:
            case CAMERA_PERMISSION_DENIED:
                handleOpenFailure();
                break;
            default:
                break;
        }
    }

    /**
     * Pushes the current params into the layout and calls cameraLayout.j() to apply them.
     */
    public final void updateDisplayRect() {
        MeltaZaLog.debug("Update display rect: " + previewParams);
        cameraLayout.setPreviewParams(previewParams);
        cameraLayout.j();
    }

    /**
     * Reads cameraInfo.h() for the preview size, so cameraInfo and cameraLayout must both be set.
     */
    public final void updateSurfaceRect() {
        MeltaZaLog.debug("Update surface rect.");
        MTCamera.p_2 previewSize = cameraInfo.h();
        cameraLayout.setPreviewSize(previewSize);
        cameraLayout.k();
    }

    /**
     * The layout is updated first. An aspect-ratio change, detected by comparing the i fields,
     * starts a switch that later clears previewParamsChanging; otherwise the flag is cleared here.
     */
    public final void onPreviewParamsChanged(@NonNull MTCamera.o_2 newParams, @NonNull MTCamera.o_2 oldParams) {
        MeltaZaLog.debug("On preview params changed:\n" +
                "NewParams: " + newParams + "\n" +
                "OldParams: " + oldParams);
        updateDisplayRect();
        if (!newParams.i.equals(oldParams.i)) {
            MeltaZaLog.debug("Aspect ratio changed from " + oldParams.i + " to " + newParams.i);
            switchAspectRatio(newParams.i, oldParams.i);
        } else {
            MeltaZaLog.debug("Aspect ratio no changed.");
            previewParamsChanging.set(false);
        }
    }

    /**
     * Repeats the size resolution of getPreviewSize, including the 640x480 fallback, but only
     * reports whether the result differs from the current preview size.
     */
    public final boolean isSurfaceSizeChanged() {
        MTCamera.n_2 picturePendingSize = cameraConfig.f(cameraInfo);
        MTCamera.q_2 previewPendingSize = cameraConfig.i(cameraInfo, picturePendingSize);
        if (previewPendingSize == null) {
            previewPendingSize = new MTCamera.p_2(640, 480);
        }
        if (!previewPendingSize.equals(cameraInfo.h())) {
            MeltaZaLog.debug("Preview size changed from " + cameraInfo.h() + " to " + previewPendingSize);
            return true;
        }
        return false;
    }

    /**
     * True only when the config yields a picture size that differs from the current one; a null
     * size counts as no change.
     */
    public final boolean isPreviewSizeChanged() {
        MTCamera.q_2 picturePendingSize = cameraConfig.f(cameraInfo);
        return picturePendingSize != null && !picturePendingSize.equals(cameraInfo.c());
    }

    /**
     * 尺寸有变化时显示预览封面
     *
     * @param currentAspectRatio
     * @param surfaceChanged
     * @param previewSizeChanged
     */
    public void refreshIfChanged(@NonNull AspectRatio currentAspectRatio, boolean surfaceChanged, boolean previewSizeChanged) {
        if (cameraLayout.f() || surfaceChanged || previewSizeChanged) {
            updatePreviewCover();
        }
    }

    /**
     * During a camera switch the cover also needs keepCoverOnSwitch; otherwise previewCoverEnabled
     * alone decides.
     */
    public final void updatePreviewCover() {
        if (switchingCamera.get()) {
            if (previewCoverEnabled.get() && keepCoverOnSwitch) {
                onShowPreviewCover();
            }
        } else if (previewCoverEnabled.get()) {
            onShowPreviewCover();
        }
    }

    /**
     * 切换预览比例
     *
     * @param ratio
     * @param oldRatio
     */
    public void switchAspectRatio(@NonNull AspectRatio ratio, @NonNull AspectRatio oldRatio) {
        if (!canSwitchAspectRatio()) {
            MeltaZaLog.warn("Failed to switch aspect ratio for camera is not opened.");
            return;
        }
        MeltaZaLog.debug("----------------------- Switch Aspect Ratio Start ------------------------");
        MeltaZaLog.debug("Switch aspect ratio from " + oldRatio + " to " + ratio);
        switchingAspectRatio.set(true);
        lockOrientation();
        //获取是否改变
        boolean surfaceSizeChanged = isSurfaceSizeChanged();
        boolean previewSizeChanged = isPreviewSizeChanged();
        refreshIfChanged(oldRatio, surfaceSizeChanged, previewSizeChanged);
        if (isCameraReady() && (surfaceSizeChanged || previewSizeChanged)) {
            stateCamera.e();
        } else {
            if (cameraLayout.f()) {
                updateSurfaceRect();
            }
            onAspectRatioSwitched(ratio, 100);
        }
    }

    @Override
    public void onResume() {
        MeltaZaLog.debug("onResume() called");
        orientationTracker.enable();
        if (stateCamera.W()) {
            stateCamera.g();
        }
    }

    @Override
    public void onPause() {
        MeltaZaLog.debug("onPause() called");
        orientationTracker.disable();
        previewCoverEnabled.set(false);
        stateCamera.e();
    }

    @MainThread
    @Override
    public void onStartCamera() {
        MeltaZaLog.debug("onStart() called");
        updatePreviewCover();
        if (!opening) {
            if (hasCameraPermission()) {
                MeltaZaLog.debug("Open camera onStart");
                openCurrentCamera();
            } else {
                MeltaZaLog.warn("Failed to open camera on start due to camera permission denied at runtime.");
            }
        }
    }

    @MainThread
    @Override
    public void onStopCamera() {
        MeltaZaLog.debug("onStop() called");
        switchingCamera.set(false);
        switchingAspectRatio.set(false);
        stateCamera.a0();
        stateCamera.n();
        updatePreviewCover();
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        MeltaZaLog.debug("onSaveInstanceState() called with: outState = [" + outState + "]");
    }

    @Override
    public void onDestroy() {
        MeltaZaLog.debug("onDestroy() called");
        stateCamera.release();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MeltaZaLog.debug("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        //设置屏幕高亮
        if (container.getActivity() != null && highlightScreen) {
            MeltaZaLog.debug("Highlight screen.");
            Window window = container.getActivity().getWindow();
            //设置屏幕的亮度
            int mode = Settings.System.getInt(container.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = 0.7f;
                window.setAttributes(lp);
            }
        }
        onCreateCamera(container, savedInstanceState);
        if (container.isActivityContainer()) {
            MTCameraLayout cameraLayout = (MTCameraLayout) container.findViewById(layoutId);
            bindLayout(cameraLayout);
            setupLayout(container, cameraLayout, savedInstanceState);
        }
    }

    @CallSuper
    @MainThread
    public void onCreateCamera(CameraContainer cameraContext, @Nullable Bundle savedInstanceState) {
        if (hasCameraPermission()) {
            MeltaZaLog.debug("Open camera onCreate");
            opening = true;
            openCurrentCamera();
        } else {
            MeltaZaLog.warn("Failed to open camera on start due to camera permission denied at runtime.");
        }
    }


    @CallSuper
    public void onCameraPermissionGranted() {
        MeltaZaLog.debug("Camera permission has been granted at runtime.");
        MeltaZaLog.debug("Open camera on permission granted.");
        if (stateCamera.b0() == StateCamera.State.IDLE) {
            openCurrentCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int positionCameraPermission = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                positionCameraPermission = i;
            }
        }
        if (positionCameraPermission != -1) {
            if (grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[positionCameraPermission] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted();
                }
            }
        }
    }


    /**
     * Snaps raw sensor degrees to 0, 90, 180 or 270 and notifies the controller only when the
     * snapped value changes.
     */
    public class OrientationTracker extends OrientationEventListener {

        public int orientation;

        public OrientationTracker(Context context) {
            super(context);
        }

        public int getOrientation() {
            return orientation;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // ORIENTATION_UNKNOWN readings are dropped entirely, so neither hook fires for them.
            if (degrees != ORIENTATION_UNKNOWN) {
                int res = resolveOrientation(degrees, orientation);
                if (orientation != res) {
                    orientation = res;
                    CameraPreviewController.this.onDeviceOrientationChanged(res);
                }
                onRawOrientationChanged(degrees);
            }
        }

        /**
         * Readings in the gaps between bands keep the previous value. Example: 45 keeps the old
         * value, 100 gives 90 and 335 gives 0.
         */
        public final int resolveOrientation(int degrees, int res) {
            if ((degrees >= 0 && degrees <= 40) || (degrees < 360 && degrees >= 320)) {
                res = 0;
            } else if (degrees >= 50 && degrees <= 130) {
                res = 90;
            } else if (degrees >= 140 && degrees <= 220) {
                res = 180;
            } else if (degrees >= 230 && degrees <= 310) {
                res = 270;
            }
            return res;
        }
    }

    // Handler to communicate with main thread
    public static class MainThreadHandler extends Handler {

        public WeakReference<CameraPreviewController> cameraRef;

        public MainThreadHandler(CameraPreviewController camera) {
            super(Looper.getMainLooper());
            cameraRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewController camera = cameraRef.get();
            if (camera != null && msg.what == MSG_OPEN_CAMERA_TIME_OUT) {
                StateCamera cameraEngine = getStateCamera(camera);
                Context context = getContainerOf(camera).getContext();
                boolean frameReceived = getFrameReceivedOf(camera).get();
                if (context != null && cameraEngine != null && cameraEngine.d0() && !frameReceived) {
                    MeltaZaLog.warn("Failed to open camera, maybe the camera permission is denied.");
                    camera.onCameraError(cameraEngine, CameraError.CAMERA_PERMISSION_DENIED);
                }
            }
        }
    }

    /**
     * Static accessors that the static handler uses to read controller state.
     */
    public static StateCamera getStateCamera(CameraPreviewController controller) {
        return controller.stateCamera;
    }

    public static CameraContainer getContainerOf(CameraPreviewController controller) {
        return controller.container;
    }

    public static AtomicBoolean getFrameReceivedOf(CameraPreviewController controller) {
        return controller.frameReceived;
    }

}
