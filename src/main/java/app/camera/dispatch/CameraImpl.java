/*
 * Dispatches camera lifecycle events and camera callbacks. Host lifecycle calls (create, start,
 * resume, pause, stop, destroy) drive opening and closing through the CameraStateManager held in
 * cameraApi. The manager's callbacks (open success or error, preview start and stop, close,
 * frames, pictures) move a set of atomic flags that decide what callers may do next. Camera
 * switches, aspect-ratio changes and base-camera changes all stop or close the camera, and each
 * finishes in the later open and start-preview callbacks, which clear its flag. Focus, metering,
 * timestamp, statistics and face-detect events fan out to the nodes held by pluginManager, and UI
 * work runs on a main-looper handler.
 */
package app.camera.dispatch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.annotation.XmlRes;
import androidx.core.content.ContextCompat;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.R;
import com.renvozo.library.media.camera.common.AspectRatioGroup;
import com.renvozo.library.media.camera.common.SecurityProgram;

import app.camera.base.impl.CameraApi;
import app.camera.base.impl.CameraStateManager;
import camera.focus.FocusExposureListener;
import graph.nodes.NodeServer;
import graph.nodes.ReceiverNode;
import media.camera.listener.EnabledListener;
import media.camera.listener.IndexListener;
import app.camera.dispatch.nodes.observer.StatisticsListener;
import media.camera.listener.TimedCameraListener;
import media.camera.listener.TimestampListener;
import media.camera.listener.ZoomListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraParamDefaults;
import camera.params.CameraSize;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import security.check.SecurityProgramsFinder;
import app.camera.strategy.StrategyBase;
import app.camera.util2.CameraLog;
import app.camera.dispatch.util.CameraPrefs;
import app.camera.util2.ListUtils;
import app.camera.util2.MediaActionSoundHelper;
import app.camera.dispatch.util.PictureUtils;
import app.image.util.FrameCache;
import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import app.camera.diagnostics.api.StatisticsFacade;
import app.camera.toolkit.render.RenderUtil;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机的主要调度器，实现了相机回调的监听，并把事件分发给各个节点。
 */
public class CameraImpl extends BaseCameraImpl implements ZoomListener, IndexListener, TimestampListener {

    private static final String TAG = "MTCameraImpl";
    /**
     * Bundle key under which onSaveInstanceState stores appInteractionMode and onCreateCamera
     * reads it back.
     */
    private static final String BUNDLE_INTERACTION_MODE = "AppInteractionMode";
    /**
     * Passed with every camera id to cameraApi.setParameter, on every path that opens a camera
     * here.
     */
    private static final long CAMERA_OPEN_TIMEOUT_MS = 6000;
    /**
     * Gap between a failed open and the retry that scheduleRetryOpen posts.
     */
    private static final long RETRY_OPEN_CAMERA_DELAY = 500;
    /**
     * retryOpenCameraIfNeeded stops retrying after this many attempts in one series.
     */
    private static final int RETRY_OPEN_CAMERA_MAX_COUNT = 10;
    /**
     * Fallback focus modes in order of preference, tried by getFocusModeFromConfig and
     * setFocusMode when the requested or default mode is unsupported.
     */
    public static final String[] SWITCH_FOCUS_MODES = new String[]{
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED,
    };

    /**
     * The only message code CameraHandler acts on. afterCameraStopPreview and releaseCamera remove
     * it, so a stopped preview never runs a stale disable.
     */
    private static final int WHAT_DISABLE_PREVIEW_FRAME = 0;
    /**
     * Delay in milliseconds between the start of preview and the check that may drop the
     * preview-frame listener.
     */
    private static final long DISABLE_PREVIEW_FRAME_DELAY = 3500;
    /**
     * Tolerance for checkPictureRatio. For example, 4:3 (1.333) against 16:9 (1.778) differs by
     * 0.444 and logs a warning; 1.333 against 1.333 stays silent.
     */
    private static final float ASPECT_RATIO_THRESHOLD = 0.05f;


    //相机宿主
    public CameraSession host;
    //主线程handler，通过弱引用持有相机
    public CameraHandler handler;
    //切换底层相机时使用的相机
    public CameraApi baseCamera;
    //等待应用的预览尺寸
    public PreviewSize pendingPreviewSize;
    //当前打开相机的配置
    public CameraConfig cameraConfig;
    //surfaceHolder预览承载容器
    public SurfaceHolder surfaceHolder;
    //设备方向
    public int displayOrientation;

    //拍照时记录的设备方向
    public int pictureOrientation;
    //外部传入的节点容器
    public NodeServer pluginManager;
    //预览UI
    public MTCameraLayout cameraLayout;
    //相机状态管理器
    public CameraStateManager cameraApi;
    //相机额外配置类，外部配置传入
    public StrategyBase extendedConfig;
    //预览参数默认值提供者，外部传入
    public CameraParamDefaults settingsProvider;
    /**
     * Resource id of the security-program list. Zero makes loadSecurityPrograms fall back to the
     * library's default list.
     */
    @XmlRes
    public int securityXmlRes;
    //当前的SurfaceTexture
    public SurfaceTexture surfaceTexture;
    //预览的详细参数配置
    public PreviewParams previewParams = new PreviewParams();
    //相机是否已经打开
    public boolean cameraOpened;
    //相机打开后是否需要预览帧回调
    public boolean previewFrameCallbackRequired;
    //拍照后是否重新开启预览
    public boolean restartPreview;
    /**
     * Filled by loadSecurityPrograms and reused afterwards; it is reloaded only while it is still
     * empty.
     */
    public List<SecurityProgram> securityPrograms = new ArrayList<>();
    //显示区域
    public Rect displayRect = new Rect();
    //预览区域
    public RectF previewRect = new RectF();
    //全屏比例时计算出的最接近的实际比例
    public AspectRatioOption nearestAspectRatio;
    //拍照时使用的图片尺寸
    public PictureSize pictureSize;
    /**
     * Set on every preview frame and cleared in onPreviewStarting, so it shows whether the current
     * preview session has delivered a frame.
     */
    public final AtomicBoolean previewFrameReceived = new AtomicBoolean(false);
    /**
     * Set when a runtime permission grant starts an open, so that onStartCamera does not start a
     * second one. Cleared by releaseCamera and by a disconnect.
     */
    public final AtomicBoolean openOnPermission = new AtomicBoolean(false);
    /**
     * True from switchCamera until the new camera's preview starts. While true, stop-preview and
     * close callbacks reopen pendingCameraId instead of restarting preview.
     */
    public final AtomicBoolean switchingCamera = new AtomicBoolean(false);
    /**
     * While true, onCameraClosed swaps in baseCamera, and afterCameraStartPreview completes the
     * change.
     */
    public final AtomicBoolean changingBaseCamera = new AtomicBoolean(false);
    /**
     * True from switchAspectRatio until onAspectRatioSwitched. While true, stop-preview applies
     * new sizes, or, with switchSupported, the camera is reopened.
     */
    public final AtomicBoolean changingAspectRatio = new AtomicBoolean(false);
    /**
     * True while a setPreviewParams request is in flight; it makes isCameraProcessing report busy
     * until the change settles.
     */
    public final AtomicBoolean previewParamsPending = new AtomicBoolean(false);
    /**
     * Lets onPreviewFrame post onFirstFrameAvailable only once per preview session;
     * onCameraStopPreview arms it again.
     */
    public final AtomicBoolean firstFrameCallbackPending = new AtomicBoolean(true);
    public final AtomicBoolean firstFrameCallbackEnabled = new AtomicBoolean(true);
    /**
     * Becomes true only in onAspectRatioSwitched's main-thread task. Until then isCameraBusy is
     * true, which blocks taking pictures, switching cameras and setPreviewParams.
     */
    public final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    /**
     * Marks a pending preview-size change. onCameraStopPreview applies pendingPreviewSize, and
     * afterCameraStartPreview clears the flag after checking the ratio.
     */
    public final AtomicBoolean pendingSizeUpdate = new AtomicBoolean(false);
    /**
     * Set by onCameraDisconnected so that the next onResume reopens the camera.
     */
    public final AtomicBoolean cameraDisconnected = new AtomicBoolean(false);
    /**
     * Gates callbackShowPreviewCover. onPause clears it; a stop preview, a close and onResume set
     * it again.
     */
    public final AtomicBoolean previewEnabled = new AtomicBoolean(true);
    /**
     * Read once at construction and never changed; it decides whether a size-changing aspect-ratio
     * switch closes and reopens the camera.
     */
    public final boolean switchSupported = RenderUtil.isSupported();
    //切换相机时是否允许显示封面
    public boolean showCoverOnChange = true;
    //打开相机时是否提高屏幕亮度
    public boolean highlightScreen;
    /**
     * Marks an open as already requested, so onStartCamera and onPermissionGranted don't start
     * another. In this class it is cleared by an open error, a close, releaseCamera and a
     * disconnect, but not by a successful open.
     */
    public boolean openPending = false;
    //当前重试打开的次数
    public int retryOpenCount;
    /**
     * Set by openPreviewFrameCallback; when the scheduled disable fires while this is true, the
     * listener is kept and both flags are cleared.
     */
    public volatile boolean previewFrameCallbackEnabled;
    public volatile boolean disablePreviewFrameScheduled;
    /**
     * Guards the two volatile frame-callback flags together with the listener add and remove calls
     * in openPreviewFrameCallback and disableOnPreviewFrameIfPossible.
     */
    public final Object frameLock = new Object();

    /**
     * Id the close callbacks reopen during a camera switch or an aspect-ratio reopen; null or
     * empty means no reopen.
     */
    public String pendingCameraId;

    /**
     * Reporter created by onStatisticsInit and handed to the statistics facade.
     */
    public CameraReporter sessionListener;
    /**
     * Display rotation as a Surface constant. onPictureTaken adds a 90-degree base to the crop
     * orientation whenever this is not ROTATION_90.
     */
    public int rotation = Surface.ROTATION_90;
    /**
     * Receives preview sizes, preview params, rotation, mirror, index and surface size, and
     * reports whether applied params need the cover refreshed.
     */
    public FrameDispatcher displayController;
    public boolean fullScreenPreview = false;

    /**
     * Restored from the saved bundle and cleared by a successful open. Failed opens are retried
     * only while it is true.
     */
    public volatile boolean appInteractionMode = false;
    /**
     * Set by onStartCamera and cleared by the first onResume after it, so that resume does not
     * reopen a camera that start has just requested.
     */
    public boolean started = false;
    public boolean resumed = false;
    /**
     * Starts true and becomes false in onStartCamera; while true, pending open retries cancel
     * themselves.
     */
    public volatile boolean stopped = true;

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////初始化
    // ///////////////////////////////////////////////////////////////////////////

    public CameraImpl(CameraStateManager cameraApi, MTCamera.Builder builder) {
        // settingsProvider, extendedConfig and pluginManager are later dereferenced without null
        // checks, so the builder must supply them. The handler is bound to the main looper
        // whichever thread constructs this.
        super(cameraApi);
        host = builder.host;
        pluginManager = builder.nodesServer;
        this.cameraApi = cameraApi;
        settingsProvider = builder.paramDefaults;
        handler = new CameraHandler(this);
        securityXmlRes = builder.securityProgramsXml;
        highlightScreen = builder.highlightScreen;
        showCoverOnChange = builder.showCoverOnChange;
        fullScreenPreview = builder.fullScreenPreview;
        displayController = new FrameDispatcher(this);
        extendedConfig = builder.strategy;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////create
    // /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(View cameraView, @Nullable Bundle savedInstanceState) {
        // Forwards to the hook with the session host rather than the view, so subclasses override
        // onCameraViewCreated.
        onCameraViewCreated(host, savedInstanceState);
    }


    /**
     * 创建相机时调用，根据带入的bundle恢复app交互模式，有权限时直接打开相机
     *
     * @param cameraHost
     * @param bundle
     */
    @CallSuper
    public void onCreateCamera(CameraSession cameraHost, @Nullable Bundle bundle) {
        // Restores appInteractionMode first, so that an open failing right away already sees the
        // restored mode when deciding whether to retry.
        if (bundle != null) {
            appInteractionMode = bundle.getBoolean(BUNDLE_INTERACTION_MODE, appInteractionMode);
        }

        // openPending is set before the open request, so the onStartCamera that follows does not
        // issue a second open.
        if (hasCameraPermission()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Open camera onCreate");
            }
            openPending = true;
            openCameraIfPossible();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "Failed to open camera on start due to camera permission denied at runtime.");
            }
        }
    }


    /**
     * Empty hook for subclasses.
     */
    public void onCameraViewCreated(@NonNull CameraSession cameraHost, Bundle savedInstanceState) {
    }


    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////Start Camera first
    // ///////////////////////////////////////////////////////////////////////////

    public void openCameraIfPossible() {
        // A null or empty id (no usable camera config) makes this a no-op, with no
        // beforeOpenCamera and no open request.
        String cameraId = getDefaultCameraId();
        if (!TextUtils.isEmpty(cameraId)) {
            beforeOpenCamera();
            cameraApi.setParameter(cameraId, CAMERA_OPEN_TIMEOUT_MS);
        }
    }

    @Override
    public void beforeOpenCamera() {
        super.beforeOpenCamera();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////默认摄像机ID
    // ///////////////////////////////////////////////////////////////////////////

    @Nullable
    public final String getDefaultCameraId() {
        // The config-presence checks decide the order. Given the provider's facing, or
        // FRONT_FACING when it gives none and the picture config exists, the matching id is
        // returned if that config exists; otherwise the picture config id wins over the preview
        // config id. For example, with only the picture config present, a requested BACK_FACING
        // still returns the picture config id. It returns null when neither config exists.
        final boolean backFacing = cameraApi.hasPreviewConfig();
        final boolean frontFacing = cameraApi.hasPictureConfig();
        @Nullable String facing = settingsProvider.getDefaultSceneMode(frontFacing, backFacing);
        if (facing == null) {
            if (frontFacing) {
                facing = "FRONT_FACING";
            } else if (backFacing) {
                facing = "BACK_FACING";
            }
        }
        if ("FRONT_FACING".equals(facing) && frontFacing) {
            return cameraApi.getPictureConfigId();
        } else if ("BACK_FACING".equals(facing) && backFacing) {
            return cameraApi.getPreviewConfigId();
        } else if (frontFacing) {
            return cameraApi.getPictureConfigId();
        } else if (backFacing) {
            return cameraApi.getPreviewConfigId();
        } else {
            return null;
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////相机回调
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCameraOpenSuccess(CameraApi camera, @NonNull CameraConfig cameraConfig) {
        // Runs once per successful open. It records the config, configures preview and picture
        // parameters, then updates the layout on the main thread.
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onCameraOpenSuccess");
        }
        cameraOpened = true;
        appInteractionMode = false;
        this.cameraConfig = cameraConfig;
        previewFrameCallbackRequired = true;

        // When the camera is reopened for an aspect-ratio change with switchSupported, the params
        // already set by switchAspectRatio are kept instead of being reset from the provider
        // defaults.
        if (!changingAspectRatio.get() || !switchSupported) {
            initPreviewParams();
        }
        // The rotation, aspect ratio and orientation go to the config before getPictureSize and
        // calcPreviewSize read it, so the sizes match the current aspect ratio.
        cameraApi.setPictureRotation(rotation);
        configAspectRatio();
        applyOrientation();
        bindPreviewTarget();
        PictureSize ps = getPictureSize();
        PreviewSize thumbnailSize = calcPreviewSize(ps);
        String flashMode = getFlashModeFromConfig();
        String focusMode = getFocusModeFromConfig();
        int[] previewFps = getPreviewFpsRange();
        boolean videoStabilization = isVideoStabilizationEnabled();
        Boolean autoExposureLock = getAutoExposureLock();
        Boolean autoWhiteBalanceLock = getAutoWhiteBalanceLock();
        int jpegQuality = getJpegQuality();
        // Every parameter is set on one builder and committed by a single apply, so the camera
        // receives one parameter update.
        cameraApi.getParamsBuilder()
                .setPictureResolution(ps)
                .setPreviewResolution(thumbnailSize)
                .setFlashMode(flashMode)
                .setFocusMode(focusMode)
                .setPreviewFpsRange(previewFps)
                .setVideoStabilization(videoStabilization)
                .setJpegQuality(jpegQuality)
                .setAutoExposureLock(autoExposureLock)
                .setAutoWhiteBalanceLock(autoWhiteBalanceLock)
                .apply();
        // Layout calls must happen on the main thread; runOnHandler runs this inline when already
        // there.
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (cameraLayout != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "runOnMain mCameraLayout not null");
                    }
                    cameraLayout.setCameraOpened(true);
                    updateSurfaceViewLayout();
                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.error(TAG, "runOnMain mCameraLayout is null");
                    }
                }
            }
        });
        // Skipped when the host has no context, so nothing is recorded then.
        final Context context = host.getContext();
        if (context != null) {
            CameraPrefs.putPreviewFlag(context, cameraConfig.getCameraFacing(), cameraConfig.getSupportedPictureSizes());
            CameraPrefs.putPictureFlag(context, cameraConfig.getCameraFacing(), cameraConfig.getSupportedPreviewSizes());
        }
        // The first-frame callback from onPreviewFrame is turned off after each open; the first
        // frame then has to be delivered through dispatchFirstFrame.
        firstFrameAvailable.set(false);
        pendingSizeUpdate.set(false);
        setFirstFrameCallbackEnabled(false);
    }

    @Override
    public void onCameraOpenError(CameraApi camera, @NonNull String errorCode) {
        // openPending is cleared first, so a later start or permission grant may try to open
        // again.
        openPending = false;
        switch (errorCode) {
            case "OPEN_CAMERA_ERROR":
            case "OPEN_ERROR_MAX_CAMERAS_IN_USE":
            case "OPEN_ERROR_CAMERA_DISABLED":
            case "CAMERA_PERMISSION_DENIED":
            case "OPEN_ERROR_CAMERA_2":
            case "OPEN_ERROR_CAMERA_SERVICE":
            case "OPEN_ERROR_CAMERA_DEVICE":
            case "OPEN_ERROR_CAMERA_IN_USE":
                // For the listed failure codes, a blocking security program is looked for, but
                // only outside app interaction mode.
                if (!appInteractionMode) {
                    checkSecurityPrograms();
                }
                break;
            default:
                break;
        }
        // A retry is scheduled for every error code; retryOpenCameraIfNeeded itself drops it
        // unless app interaction mode is on and the host has not stopped.
        scheduleRetryOpen();
    }

    @Override
    public void onCameraError(String errorCode) {
        // Besides the base handling, a failure to read camera info also triggers the
        // security-program check.
        super.onCameraError(errorCode);
        if ("FAILED_TO_GET_CAMERA_INFO".equals(errorCode)) {
            checkSecurityPrograms();
        }
    }

    @Override
    public void afterCameraStartPreview(CameraApi camera) {
        // Only one pending operation completes per preview start, in this order of priority:
        // base-camera change, camera switch, pending size update.
        if (changingBaseCamera.get()) {
            changeBaseCameraSuccess();
        } else if (switchingCamera.get()) {
            onSwitchCameraSuccess();
        } else if (pendingSizeUpdate.get()) {
            pendingSizeUpdate.set(false);
            checkPictureRatio(cameraConfig);
        }
        // previewFrameCallbackRequired is true only for the first preview after an open, so the
        // delayed disable is scheduled once per open.
        if (previewFrameCallbackRequired) {
            previewFrameCallbackRequired = false;
            scheduleDisablePreviewFrame();
        }
        if (cameraLayout != null) {
            cameraLayout.setAnimEnabled(true);
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.error(TAG, "afterCameraStartPreview mCameraLayout is null");
            }
        }

        // Posted even when already on the main thread, so onPreviewReady runs after the current
        // message has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPreviewReady();
            }
        });
    }

    @Override
    public void afterCameraStopPreview(CameraApi camera) {
        super.afterCameraStopPreview(camera);
        // Drops a pending delayed disable so it cannot act on a preview that has already stopped.
        handler.removeMessages(WHAT_DISABLE_PREVIEW_FRAME);
    }

    @Override
    public void onFocusStateChanged(boolean focused) {
        // Forwards to every receiver node that is a FocusExposureListener, in list order; other
        // receivers are skipped.
        final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof FocusExposureListener) {
                ((FocusExposureListener) receivers.get(i)).onFocusStateChanged(focused);
            }
        }
    }

    @Override
    public void onExposureLockChanged(boolean locked) {
        final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof FocusExposureListener) {
                ((FocusExposureListener) receivers.get(i)).setExposureLocked(locked);
            }
        }
    }

    /**
     * Hands baseCamera to the state manager, and the runnable registers this object for frames,
     * state, events, focus and shutter on the new camera. With update false only the swap happens;
     * with true the default camera is opened on it and focus listeners get its renderer.
     */
    public final void changeBaseCameraInternal(boolean update) {
        final CameraApi api = baseCamera;
        cameraApi.changeBaseCamera(api, new Runnable() {
            @Override
            public void run() {
                api.addPreviewFrameListener(CameraImpl.this);
                api.addStateListener(CameraImpl.this);
                api.addEventListener(CameraImpl.this);
                api.addOnAutoFocusListener(CameraImpl.this);
                api.addShutterListener(CameraImpl.this);
            }
        });
        // Without an update the camera is not reopened and focus listeners are not told about the
        // new renderer.
        if (!update) {
            return;
        }
        beforeOpenCamera();
        cameraApi.setParameter(getDefaultCameraId(), CAMERA_OPEN_TIMEOUT_MS);
        // The renderer is read from baseCamera, which stays set until changeBaseCameraSuccess
        // clears it after the preview starts.
        final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof FocusExposureListener) {
                ((FocusExposureListener) receivers.get(i)).onFocusAreaUpdated(baseCamera.getRenderer());
            }
        }
    }

    /**
     * 当预览即将开始的时候被回调
     */
    @Override
    public void onPreviewStarting(CameraApi camera) {
        // Both per-session frame flags are reset before the new preview produces frames, so frames
        // from an earlier session do not count.
        previewFrameReceived.set(false);
        firstFrameAvailable.set(false);
        assert cameraConfig != null : "Opened camera info must not be null before start preview.";
        checkPictureRatio(cameraConfig);
    }

    @Override
    public void onPreviewStarted(CameraApi camera) {
        // Preview is started only when the state manager reports it is prepared; otherwise the
        // call does nothing.
        if (cameraApi.isPrepared()) {
            startPreview();
        }
    }

    @Override
    public void onPictureTaken(PictureInfo pictureInfo) {
        // 该机型拍出的图片尺寸可能与设置的不一致，尺寸不符时直接丢弃
        if ("GN151".equalsIgnoreCase(Build.MODEL)) {
            // Only front-camera JPEGs on this device model are checked; the bitmap is not decoded,
            // just its bounds.
            if (isFrontCameraOpened()) {
                if (pictureInfo.jpegData != null) {
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(pictureInfo.jpegData);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // With inJustDecodeBounds only outWidth and outHeight are filled. Pixel counts
                    // are compared, so 3000x4000 against a configured 4000x3000 still passes,
                    // while any other count drops the picture with no further callback.
                    options.inJustDecodeBounds = true;
                    Rect outPadding = new Rect();
                    BitmapFactory.decodeStream(imageStream, outPadding, options);
                    CameraSize pictureSize = cameraConfig.getPictureSize();
                    assert pictureSize != null;
                    if ((pictureSize.width * pictureSize.height) != (options.outWidth * options.outHeight)) {
                        return;
                    }
                }
            }
        }

        // Without a context the picture is reported unmirrored with rotation 0.
        final Context context = host.getContext();
        if (context != null) {
            pictureInfo.needMirror = PictureUtils.isMirrorEnabled(context, "FRONT_FACING".equals(cameraConfig.getCameraFacing()));
            pictureInfo.rotation = PictureUtils.getPictureRotation(context, pictureInfo.jpegData, "FRONT_FACING".equals(cameraConfig.getCameraFacing()), cameraConfig.getDeviceOrientation());
        } else {
            pictureInfo.needMirror = false;
            pictureInfo.rotation = 0;
            if (CameraLog.isEnabled()) {
                CameraLog.error(TAG, "Failed to init mirror flag and rotation as context is null.");
            }
        }
        // EXIF is derived from the rotation and mirror just computed, while exifRotation is read
        // from the JPEG stream itself.
        pictureInfo.exif = PictureUtils.getExif(pictureInfo.rotation, pictureInfo.needMirror);
        pictureInfo.exifRotation = FrameCache.getExifRotation(new ByteArrayInputStream(pictureInfo.jpegData));
        pictureInfo.aspectRatio = cameraConfig.getAspectRatio();
        pictureInfo.deviceOrientation = pictureOrientation;
        pictureInfo.facing = cameraConfig.getCameraFacing();
        final PictureSize pictureSize = this.pictureSize;
        final Rect rect = displayRect;
        final RectF cropRect;
        // Surface constants ROTATION_90, 180 and 270 (values 1, 2, 3) become 90, 180 and 270
        // degrees; any other value, ROTATION_0 included, is kept as it is.
        int deviceOrientation = CameraPrefs.getDeviceRotation(context, cameraConfig.getCameraFacing());
        //Surface旋转常量换算为角度
        if (deviceOrientation == Surface.ROTATION_90 || deviceOrientation == Surface.ROTATION_180 || deviceOrientation == Surface.ROTATION_270) {
            deviceOrientation *= 90;
        }

        // Example: pictureOrientation 90, device rotation ROTATION_90 (90) and rotation
        // ROTATION_90 (base 0) give (90 + 90) % 360 + 0 = 180, so the crop is kept. With rotation
        // ROTATION_0 the base is 90, giving 270, and the crop is transposed.
        int defaultOrientation = rotation != Surface.ROTATION_90 ? 90 : 0;
        int totalOrientation = (pictureInfo.deviceOrientation + deviceOrientation) % 360 + defaultOrientation;
        // A crop needs a known picture size and a non-empty display rect; otherwise cropRect stays
        // null and an error is logged.
        if (pictureSize != null && pictureSize.width > 0 && pictureSize.height > 0 && rect != null && !rect.isEmpty()) {
            RectF rectF = calcCropRect(pictureSize, rect);
            // At 0 or 180 degrees the normalized rect is used as it is; otherwise left/top and
            // right/bottom are swapped to follow the rotated image.
            if (totalOrientation == 0 || totalOrientation == 180) {
                cropRect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
            } else {
                cropRect = new RectF(rectF.top, rectF.left, rectF.bottom, rectF.right);
            }
        } else {
            cropRect = null;
            if (CameraLog.isEnabled()) {
                CameraLog.error(TAG, "take picture,get crop rect fail,pictureSize:" + pictureSize + ":displayRect:" + rect);
            }
        }
        pictureInfo.cropRect = cropRect;

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "On jpeg picture taken: " + pictureInfo);
        }
    }

    /**
     * 计算图片在显示区域内对应的归一化裁剪区域
     */
    @NonNull
    public final RectF calcCropRect(@NonNull PictureSize pictureSize, @NonNull Rect rect) {
        // Returns a rect normalized to 0..1 that trims the picture to the display's shape. The
        // picture ratio is width/height while the display ratio is height/width, so a
        // landscape-sized picture is compared against a portrait display.
        float pictureWidth = pictureSize.width;
        float pictureHeight = pictureSize.height;
        float rectHeight = rect.height();
        float rectWidth = rect.width();
        float pictureRatio = pictureWidth / pictureHeight;
        float rectRatio = rectHeight / rectWidth;
        RectF cropRect;
        // Example: picture 4000x3000 (1.333) on a 1080x1080 rect (1.0): the scaled height is 1080
        // x 1.333 = 1440, the offset is (1440 - 1080) / 2 / 1440 = 0.125, and the crop is (0,
        // 0.125, 1, 0.875).
        if (pictureRatio > rectRatio) {
            float scaledHeight = rectWidth * pictureRatio;
            float offset = (scaledHeight - rectHeight) / 2.0F / scaledHeight;
            cropRect = new RectF(0.0F, offset, 1.0F, 1.0F - offset);
        } else if (pictureRatio < rectRatio) {
            float scaledWidth = rectHeight / pictureRatio;
            float offset = (scaledWidth - rectWidth) / 2.0F / scaledWidth;
            cropRect = new RectF(offset, 0.0F, 1.0F - offset, 1.0F);
        } else {
            cropRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
        }
        return cropRect;
    }

    /**
     * Returns false when the host has no context, even if the permission was granted.
     */
    public final boolean hasCameraPermission() {
        Context context = host.getContext();
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 当相机渲染 SurfaceTexture 可用
     */
    @Override
    public void onSurfaceChanged(SurfaceTexture surface) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onSurfaceChanged() called with: surface = [" + surface + "]");
        }

        // The new texture is bound at once if the camera allows a surface; otherwise
        // onCameraOpenSuccess binds it later.
        this.surfaceTexture = surface;
        bindPreviewTarget();
    }

    /**
     * 当相机渲染 SurfaceTexture 销毁
     */
    @Override
    public void onSurfaceDestroyed(SurfaceTexture surface) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onSurfaceDestroyed() called with: surface = [" + surface + "]");
        }
        // The texture is stored and then unbound; when no SurfaceHolder is set,
        // unbindPreviewTarget clears surfaceTexture to null again.
        this.surfaceTexture = surface;
        unbindPreviewTarget();
    }

    @Override
    public void onCameraCreate(@Nullable Bundle savedInstanceState) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        }
        // The brightness boost needs both a live activity and the highlightScreen builder option.
        if (host.getSafeActivity() != null && highlightScreen) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Highlight screen.");
            }
            Window window = host.getSafeActivity().getWindow();
            // 自动亮度模式下才提高屏幕亮度
            if (Settings.System.getInt(host.getSafeActivity().getContentResolver(), "screen_brightness_mode", 0) == 1) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // 0.7 is a window-only override on the 0..1 brightness scale; the system setting
                // is left unchanged.
                attributes.screenBrightness = 0.7F;
                window.setAttributes(attributes);
            }
        }
        // The camera is opened before the shutter-sound helper is set up with the host context.
        onCreateCamera(host, savedInstanceState);
        MediaActionSoundHelper.getInstance().init(host.getContext());
    }


    @Override
    public void onCameraDestroy() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onDestroy() called");
        }
        // The reporter that onStatisticsInit registered is taken off before the field is cleared.
        StatisticsHolder.getReporter().setTrackingObject(sessionListener);
        sessionListener = null;
        // The sound helper is released before the camera resources.
        MediaActionSoundHelper.getInstance().release();
        releaseCameraResources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the results hold CAMERA more than once, the last index wins.
        int cameraIndex = -1;
        for (int index = 0; index < permissions.length; index++) {
            if (permissions[index].equals(Manifest.permission.CAMERA)) {
                cameraIndex = index;
            }
        }
        // The grant is acted on only on API 23 or later, where runtime permissions exist.
        if (cameraIndex != -1 && grantResults.length > 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && grantResults[cameraIndex] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        }
    }


    @CallSuper
    public void onPermissionGranted() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "Camera permission has been granted at runtime.");
            CameraLog.logVerbose(TAG, "Open camera on permission granted.");
        }
        // Opens only from the idle state, so a grant that arrives while opening or open is
        // ignored. An open onCreateCamera queued counts as opening: the state leaves IDLE only
        // when the camera thread takes it up, and a second open then waited out the first.
        if (openPending || !"IDLE".equals(cameraApi.getState())) {
            return;
        }

        // Marked before opening, so the onStartCamera that follows skips its own open.
        openOnPermission.set(true);
        openCameraIfPossible();
    }


    /**
     * 保存app交互模式，在onCreateCamera中恢复
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // Only appInteractionMode is saved; a null bundle is ignored.
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onSaveInstanceState() called with: outState = [" + bundle + "]");
        }
        if (bundle == null) {
            return;
        }

        bundle.putBoolean(BUNDLE_INTERACTION_MODE, appInteractionMode);
    }


    @Override
    public void onResumeCamera() {
        // Log wrapper; the reopen and start-preview logic lives in onResume.
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onResume() called");
        }
        onResume();
    }


    @Override
    public void onStartCamera() {
        // stopped is cleared first, so open retries scheduled from here on are allowed to run.
        stopped = false;
        started = true;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onStart() called");
        }
        cameraApi.onStart();
        // The cover is requested before any open, and is shown only if previewEnabled allows it
        // when the posted task runs.
        callbackShowPreviewCover();
        // Skipped while an open from onCreateCamera is pending, so create followed by start issues
        // one open.
        if (!openPending) {
            if (hasCameraPermission()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "Open camera onStart");
                }
                // A permission grant already opened the camera, so start does not open it again.
                if (!openOnPermission.get()) {
                    openCameraIfPossible();
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(TAG, "Failed to open camera on start due to camera permission denied at runtime.");
                }
            }
        }
    }


    @Override
    public void onStopCamera() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onStop() called");
        }
        // stopped is set before release, which makes pending retries cancel themselves.
        stopped = true;
        releaseCamera();
    }


    @Override
    public void onPauseCamera() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onPause() called");
        }
        // The state manager is paused before this class stops its preview.
        cameraApi.onPause();
        onPause();
    }


    /**
     * 清理动作
     */
    public void releaseCamera() {
        // Clears every in-flight operation flag and the pending disable message before closing, so
        // the close callback does not reopen anything.
        cameraApi.onStop();
        openOnPermission.set(false);
        switchingCamera.set(false);
        changingBaseCamera.set(false);
        changingAspectRatio.set(false);
        handler.removeMessages(WHAT_DISABLE_PREVIEW_FRAME);
        cameraApi.clearActions();
        // Allows the next onStartCamera to open again.
        openPending = false;
        cameraApi.closeCamera();
        // Runs after closeCamera is requested; the cover appears only if previewEnabled is true
        // when the posted task runs.
        callbackShowPreviewCover();
    }

    public void releaseCameraResources() {
        // Releases the state manager's resources; it is called from onCameraDestroy after
        // releaseCamera has already run in onStopCamera.
        cameraApi.release();
    }

    @Override
    public void onCameraStopPreview(CameraApi camera) {
        // Re-arms the first-frame callback and the cover, then chooses the next step: restart the
        // preview with new sizes, leave it stopped, or close the camera for a reopen.
        super.onCameraStopPreview(camera);
        firstFrameCallbackPending.set(true);
        firstFrameAvailable.set(false);
        previewEnabled.set(true);
        // Preview restarts in place unless a switch or base change is running, or an aspect-ratio
        // change with switchSupported has a pendingCameraId; those cases close the camera, and
        // onCameraClosed then opens pendingCameraId or swaps in the base camera.
        if (!switchingCamera.get() && !changingBaseCamera.get()
                && (!switchSupported || !changingAspectRatio.get() || TextUtils.isEmpty(pendingCameraId))) {
            // Without switch support, the aspect-ratio change applies the new picture and preview
            // sizes on the open camera and refreshes the surface layout.
            if (changingAspectRatio.get()) {
                PictureSize ps = getPictureSize();
                PreviewSize thumbnailSize = calcPreviewSize(ps);
                cameraApi.getParamsBuilder()
                        .setPictureResolution(ps)
                        .setPreviewResolution(thumbnailSize)
                        .apply();
                updateSurfaceViewLayout();
            } else {
                // A plain stop such as onPause has no pending size, so the preview stays stopped.
                if (!pendingSizeUpdate.get() || pendingPreviewSize == null) {
                    return;
                }
                cameraApi.getParamsBuilder()
                        .setPreviewResolution(pendingPreviewSize)
                        .apply();
            }
            // The new sizes are applied before this restart, so the preview comes up at the new
            // resolution.
            startPreview();
        } else {
            // The close callback carries on with the switch, the base change or the reopen.
            cameraApi.closeCamera();
        }
    }


    /**
     * 相机恢复，必要时重新打开相机并开启预览
     */
    @Override
    public void onResume() {
        // Reopens after a disconnect, or in app interaction mode when this resume is not the one
        // right after start and the camera is closed, idle and not previewing. In the condition,
        // && binds tighter than ||.
        if (cameraDisconnected.get() || appInteractionMode && !started && !isCameraOpened() && !isCameraBusy() && !isPreviewActive()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "app paused->resume, but camera is closed,try open camera");
            }
            appInteractionMode = false;
            cameraDisconnected.set(false);
            reopenCamera();
        }
        // Only the first resume after a start sees started as true.
        started = false;
        cameraApi.onResume();
        // Starts preview only if the state manager is already prepared; otherwise an open in
        // progress will start it.
        if (cameraApi.isPrepared()) {
            startPreview();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "forceStartPreview canceled: the current state cannot start the camera");
            }
        }
        // Reset after the resume work, so a cover requested later may show.
        previewEnabled.set(true);
        resumed = true;
    }


    /**
     * 需要中断预览
     */
    @Override
    public void onPause() {
        // previewEnabled goes false before stopping, so a cover requested meanwhile is suppressed.
        resumed = false;
        previewEnabled.set(false);
        stopPreview();
    }

    @Override
    public void onCameraClosed(CameraApi camera) {
        // Three outcomes: a base-camera change swaps in baseCamera and reopens; a plain close, or
        // one with no pendingCameraId, just turns off the layout animation; a switch or reopening
        // aspect-ratio change opens pendingCameraId.
        if (changingBaseCamera.get() && baseCamera != null) {
            CameraLog.logVerbose(TAG, "start change base camera");
            changeBaseCameraInternal(true);
        } else if (!switchingCamera.get() && (!switchSupported || !changingAspectRatio.get()) || TextUtils.isEmpty(pendingCameraId)) {
            MTCameraLayout layout = cameraLayout;
            if (layout != null) {
                layout.setAnimEnabled(false);
            } else {
                CameraLog.error(TAG, "onCameraClosed mCameraLayout is null");
            }
        } else {
            // The other camera is requested before the fields below are reset; its
            // onCameraOpenSuccess sets cameraOpened to true again.
            CameraLog.logVerbose(TAG, "Open the other one camera.");
            beforeOpenCamera();
            cameraApi.setParameter(pendingCameraId, CAMERA_OPEN_TIMEOUT_MS);
        }
        // The texture reference is dropped with the camera.
        surfaceTexture = null;
        cameraOpened = false;
        openPending = false;
        previewEnabled.set(true);
        callbackShowPreviewCover();
    }

    @Override
    public void setCameraLayout(MTCameraLayout cameraLayout) {
        this.cameraLayout = cameraLayout;
    }

    /**
     * Opens the camera again (a resume after a disconnect, a retry); the host's start is
     * onStartCamera.
     */
    public void reopenCamera() {
        // Restarts the state manager before opening, as onStartCamera does, without touching
        // started, stopped or the permission flags.
        cameraApi.onStart();
        openCameraIfPossible();
    }

    @AnyThread
    public void runOnHandler(Runnable runnable) {
        // Runs inline on the main thread and posts otherwise, so callers see the runnable run
        // either synchronously or later; nothing runs when handler is null.
        if (handler != null) {
            if (Thread.currentThread() == handler.getLooper().getThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    /**
     * 相机打开后没有需要时，关闭预览帧回调
     */
    public void disableOnPreviewFrameIfPossible() {
        // Runs from the delayed message on the main thread, under frameLock so that a concurrent
        // openPreviewFrameCallback is not undone.
        synchronized (frameLock) {
            // If a caller opened the frame callback in the meantime, the listener is kept and this
            // one scheduled disable is used up.
            if (disablePreviewFrameScheduled && previewFrameCallbackEnabled) {
                disablePreviewFrameScheduled = false;
                previewFrameCallbackEnabled = false;
                return;
            }
            long t = System.currentTimeMillis();
            // Listener teardown happens only when frames are no longer required and the listener
            // was actually registered; onPreviewDisabled fires after dispose.
            if (!isPreviewFrameCallbackRequired() && cameraApi.removePreviewFrameListener(this)) {
                cameraApi.dispose();
                onPreviewDisabled();
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "disableOnPreviewFrameIfPossible cost time:" + (System.currentTimeMillis() - t));
            }
        }
    }


    /**
     * 拍照完成后根据需要重启预览
     */
    @Override
    public void onCameraRestart() {
        // restartPreview holds the restart value recorded by the last takePicture.
        boolean camera2 = cameraApi.isCameraImpl2();
        // On a Camera2 device with a restart requested, the preview is left as it is. Otherwise
        // it is stopped, and started again only if requested.
        if (restartPreview && camera2) {
            return;
        }
        stopPreview();
        if (restartPreview) {
            startPreview();
        }
    }

    @Override
    public void updatePreviewParamsAndCover(boolean needAnim) {
        // The provider adjusts a copy, and the result goes only to the display controller;
        // previewParams itself stays unchanged.
        PreviewParams params = settingsProvider.applyPreviewParams(previewParams.copy(), true);
        displayController.reset();
        MTCameraLayout layout = cameraLayout;
        if (layout != null) {
            layout.setAnimEnabled(needAnim);
        }
        // The cover is refreshed only when the display controller reports the params changed it.
        if (displayController.applyPreviewParams(params) && cameraLayout != null) {
            cameraLayout.refreshPreviewCover(true);
        }
    }

    /**
     * Main-looper handler that holds the camera weakly, so a queued delayed message does not keep
     * it reachable; once it is collected the message is ignored.
     */
    public static class CameraHandler extends Handler {

        public WeakReference<CameraImpl> cameraRef;

        public CameraHandler(CameraImpl cameraImpl) {
            super(Looper.getMainLooper());
            cameraRef = new WeakReference<>(cameraImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only WHAT_DISABLE_PREVIEW_FRAME is handled; other messages are dropped.
            CameraImpl impl = cameraRef.get();
            if (impl != null && msg.what == WHAT_DISABLE_PREVIEW_FRAME) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn(TAG, "run check camera permission denied.");
                }
                impl.disableOnPreviewFrameIfPossible();
            }
        }
    }


    /**
     * 预览参数变化时，按宽高比是否变化分别处理
     *
     * @param newParams
     * @param oldParams
     */
    public void onPreviewParamsChanged(@NonNull PreviewParams newParams, @NonNull PreviewParams oldParams) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "On preview params changed:" +
                    "\nNewParams: " + newParams +
                    "\nOldParams: " + oldParams);
        }
        // With either ratio missing, the change is only logged.
        if (oldParams.aspectRatio == null || newParams.aspectRatio == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.error(TAG, "old or new aspectRatio is null ");
            }

        } else if (isAspectRatioChanged(oldParams.aspectRatio, newParams.aspectRatio)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Aspect ratio changed from " + oldParams.aspectRatio
                        + " to " + newParams.aspectRatio);
            }
            switchAspectRatio(newParams.aspectRatio, oldParams.aspectRatio);
        } else {
            // With the same ratio, the config and display are updated without reopening the
            // camera; cover and surface updates happen only if the display controller changed.
            configAspectRatio();
            if (displayController.applyPreviewParams(previewParams)) {
                updateCoverView();
                updateSurfaceViewLayout();
                callbackHidePreviewCover();

            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Aspect ratio no changed.");
            }
            // Cleared here for a same-ratio change; a ratio change clears it in
            // onAspectRatioSwitched instead.
            previewParamsPending.set(false);
        }
    }

    /**
     * 相机被其他使用者抢占时的处理
     *
     * @param errorCode current camera error code
     */
    @Override
    public void onCameraDisconnected(String errorCode) {
        // Only the internal disconnect code is handled; other codes do nothing here.
        switch (errorCode) {
            case "INTERNAL_CAMERA_DISCONNECTED_ERROR":
                // The flag makes the next onResume reopen, and the in-flight operations are
                // abandoned so the reopen starts from a clean state.
                cameraDisconnected.set(true);
                cameraApi.clearActions();
                openOnPermission.set(false);
                switchingCamera.set(false);
                changingBaseCamera.set(false);
                changingAspectRatio.set(false);
                // The state is reset on the main thread; if the host is already resumed, the
                // resume path runs now instead of waiting for the next onResume.
                runOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        openPending = false;
                        if (resumed) {
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(TAG, "camera were robbed after camera was onResume");
                            }
                            onResumeCamera();
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "On preview size changed: " + previewSize);
        }

        // Only the display controller is told; the camera parameters are not changed here.
        displayController.setPreviewSize(previewSize);
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize size) {
        // Stored for onPictureTaken's crop calculation.
        super.onPictureSizeChanged(size);
        pictureSize = size;
    }


    public final void scheduleDisablePreviewFrame() {
        // The flag is set even on Camera2, where no message is sent.
        disablePreviewFrameScheduled = true;
        // The delayed disable is skipped on a Camera2 device. Otherwise it fires 3500 ms after
        // the preview starts.
        if (!cameraApi.isCameraImpl2()) {
            handler.sendEmptyMessageDelayed(WHAT_DISABLE_PREVIEW_FRAME, DISABLE_PREVIEW_FRAME_DELAY);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Each frame marks the session as delivering; the first frame of a session posts
        // onFirstFrameAvailable, but only while the first-frame callback is enabled.
        previewFrameReceived.set(true);
        if (firstFrameCallbackEnabled.get() && firstFrameCallbackPending.get()) {
            firstFrameCallbackPending.set(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    public final void callbackShowPreviewCover() {
        CameraLog.logVerbose(TAG, "callbackOnShowPreviewCover is called and waite to run");
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                // Decided when the task runs, not when it is posted. During a camera switch the
                // cover also needs showCoverOnChange; otherwise previewEnabled alone decides.
                if (switchingCamera.get() ? previewEnabled.get() && showCoverOnChange : previewEnabled.get()) {
                    onShowPreviewCover();
                    CameraLog.logVerbose(TAG, "callbackOnShowPreviewCover is already run");
                }
            }
        });
    }

    public final void callbackHidePreviewCover() {
        CameraLog.logVerbose(TAG, "callbackOnHidePreviewCover is called and waite to run");
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                // Hiding is unconditional, unlike showing.
                onHidePreviewCover();
                CameraLog.logVerbose(TAG, "callbackOnHidePreviewCover is already run");
            }
        });
    }

    public final void updateCoverView() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "updateCoverView is called and waite to run");
        }
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                if (cameraLayout != null) {
                    // No-op when no layout is attached.
                    cameraLayout.refreshPreviewCover(true);
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "updateCoverView is already run");
                    }
                }
            }
        });
    }

    public final void updateSurfaceViewLayout() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "updateSurfaceViewLayout is called and waite to run");
        }
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                // Dropped when there is no open config or layout yet; onCameraOpenSuccess calls
                // this again after an open.
                if (cameraConfig == null || cameraLayout == null) {
                    return;
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "Update surface rect.");
                }
                displayController.setPreviewSize(cameraConfig.getPreviewSize());
                cameraLayout.requestSurfaceLayout();
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "updateSurfaceViewLayout is already run");
                }
            }
        });
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void dispatchFirstFrame() {
        // Delivers the first frame only if it has not yet been marked available, which keeps
        // onFirstFrameAvailable to one call per session.
        if (!firstFrameAvailable.get()) {
            onFirstFrameAvailable();
            return;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "dispatchFirstFrameCallback mFirstFrameAvailable is false");
        }
    }

    @Override
    public CameraApi.ParamsBuilder getParamsBuilder() {
        return cameraApi.getParamsBuilder();
    }

    @Override
    public void setRotation(int rotation) {
        // Stored for onPictureTaken and forwarded to both the camera and the display controller.
        this.rotation = rotation;
        this.cameraApi.setPictureRotation(rotation);
        displayController.onDisplayRotation(rotation);
    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {
        // Read by takePicture as the orientation of the picture being taken.
        displayOrientation = orientation;
    }

    @Override
    public void setMirrorEnabled(boolean enabled) {
        displayController.setMirrorEnabled(enabled);
    }

    @Override
    public void onIndexChanged(int index) {
        displayController.updateIndex(index);
    }


    public boolean isFullScreenPreview() {
        return fullScreenPreview;
    }

    /**
     * Full-screen options are first replaced by the nearest real ratio, so full screen against the
     * ratio it resolves to counts as unchanged. A null new ratio also counts as unchanged.
     */
    public final boolean isAspectRatioChanged(AspectRatioOption mOldAspectRatio, AspectRatioOption mNewAspectRatio) {
        AspectRatioOption oldAspectRatio = mOldAspectRatio;
        AspectRatioOption newAspectRatio = mNewAspectRatio;
        if (oldAspectRatio == AspectRatioGroup.fullScreen) {
            updateAspectRatioFullScreen(oldAspectRatio);
            if (getNearestAspectRatio() != null) {
                oldAspectRatio = getNearestAspectRatio();
            }
        }
        if (newAspectRatio == AspectRatioGroup.fullScreen) {
            updateAspectRatioFullScreen(newAspectRatio);
            if (getNearestAspectRatio() != null) {
                newAspectRatio = getNearestAspectRatio();
            }
        }
        // Example: old fullScreen resolving to 16:9 and new 16:9 gives false, so no camera reopen.
        return newAspectRatio != null && !newAspectRatio.equals(oldAspectRatio);
    }


    /**
     * Stores the given object itself and passes a copy of the old params to
     * onPreviewParamsChanged.
     */
    public final boolean applyPreviewParams(PreviewParams params) {
        if (params != null && !previewParams.equals(params)) {
            PreviewParams oldParams = previewParams.copy();
            previewParams = params;
            onPreviewParamsChanged(params, oldParams);
            return true;
        }
        // An equal or null request clears the pending flag that setPreviewParamsInternal set.
        previewParamsPending.set(false);
        return false;
    }

    /**
     * 全屏比例时，根据当前布局尺寸计算最接近的实际比例
     */
    public final void updateAspectRatioFullScreen(@NonNull AspectRatioOption aspectRatio) {
        // Computed once; while nearestAspectRatio is set, later calls keep it. It also needs a
        // display rect with positive width.
        if (aspectRatio == AspectRatioGroup.fullScreen && getNearestAspectRatio() == null) {
            Rect rect = displayRect;
            if (rect != null && rect.width() > 0) {
                CameraLog.logVerbose(TAG, "afterAspectRatioChanged,AspectRatio is full screen,calc nearest real ratio");
                ViewGroup layout = cameraLayout;
                float height;
                int width;
                // The layout's size is preferred; the display rect is used only when no layout is
                // attached.
                if (layout != null) {
                    height = layout.getHeight();
                    width = cameraLayout.getWidth();
                } else {
                    height = displayRect.height();
                    width = displayRect.width();
                }
                // height / width, so a portrait 1080x2340 layout gives about 2.17.
                float ratio = height / width;
                AspectRatioOption nearest = null;
                // An exact match to 16:9 or 18:9 wins first; otherwise the option in
                // MTCamera.ASPECT_RATIOS with the smallest absolute difference is chosen, the
                // first one on a tie.
                if (ratio == AspectRatioGroup.ratio16To9.getAspectRatio()) {
                    nearest = AspectRatioGroup.ratio16To9;
                } else if (ratio == AspectRatioGroup.ratio18To9.getAspectRatio()) {
                    nearest = AspectRatioGroup.ratio18To9;
                }
                if (nearest == null) {
                    float minDiff = Float.MAX_VALUE;
                    for (AspectRatioOption option : MTCamera.ASPECT_RATIOS) {
                        if (Math.abs(option.getAspectRatio() - ratio) < minDiff) {
                            minDiff = Math.abs(option.getAspectRatio() - ratio);
                            nearest = option;
                        }
                    }
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "calc nearest real ratio is " + nearest);
                }
                setNearestAspectRatio(nearest);
            }
        }
    }

    @Override
    public Camera.Parameters getCameraParameters() {
        return cameraApi.getParameters();
    }


    public void switchAspectRatio(@NonNull AspectRatioOption newAspectRatio, @NonNull AspectRatioOption oldAspectRatio) {
        // Only an open camera is switched; otherwise just the display params and cover are
        // updated.
        if (isCameraOpened()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "----------------------- Switch Aspect Ratio Start ------------------------");
                CameraLog.logVerbose(TAG, "Switch aspect ratio from " + oldAspectRatio + " to " + newAspectRatio);
            }

            // Evaluated before the flag and the config change, so the posted task knows whether
            // the cover needs a refresh.
            final boolean needUpdateCover = displayController.applyPreviewParams(previewParams);
            // Set before the size checks; from here on isCameraProcessing reports busy until
            // onAspectRatioSwitched.
            changingAspectRatio.set(true);
            configAspectRatio();
            final boolean isPreviewSizeChanged = isPreviewSizeChanged();
            final boolean isPictureSizeChanged = isPictureSizeChanged();

            // Statistics get real ratios; full screen is reported as its nearest ratio.
            AspectRatioOption newRatio = newAspectRatio == AspectRatioGroup.fullScreen ? getNearestAspectRatio() : newAspectRatio;
            AspectRatioOption oldRatio = oldAspectRatio == AspectRatioGroup.fullScreen ? getNearestAspectRatio() : oldAspectRatio;
            StatisticsHolder.getReporter().getResolutionReporter().reportResolutionChange(newRatio, oldRatio);
            beforeAspectRatioChanged(newAspectRatio, oldAspectRatio, isPreviewSizeChanged, isPictureSizeChanged);
            // The reopen or refresh is posted so that the cover shown by beforeAspectRatioChanged
            // appears first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "onAspectRatioChanged post run");
                    }
                    if (needUpdateCover) {
                        updateCoverView();
                    }
                    // With changed sizes the preview is stopped, and onCameraStopPreview either
                    // applies the sizes in place or, with switchSupported and a pendingCameraId,
                    // closes the camera for a reopen.
                    if (isPreviewActive() && (isPreviewSizeChanged || isPictureSizeChanged)) {
                        pendingCameraId = null;
                        // 尺寸变化时需要重新打开当前相机
                        if (switchSupported) {
                            if (cameraApi.isPictureConfigActive()) {
                                pendingCameraId = cameraApi.getPictureConfigId();
                            } else if (cameraApi.isPreviewConfigActive()) {
                                pendingCameraId = cameraApi.getPreviewConfigId();
                            }
                        }
                        cameraApi.stopPreview();
                    } else if (isPreviewActive()) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "onAspectRatioChanged post firstFrameAvailable : " + firstFrameAvailable.get());
                        }
                        firstFrameAvailable.set(false);
                        Runnable runnable;
                        // When the layout changed, the surface layout is requested first, and
                        // onPreviewReady is posted behind it.
                        if (cameraLayout != null && cameraLayout.isLayoutChanged()) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    updateSurfaceViewLayout();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPreviewReady();
                                        }
                                    });
                                }
                            };
                        } else {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    onPreviewReady();
                                }
                            };
                        }
                        handler.post(runnable);
                    }
                }
            });
            return;
        }
        if (displayController.applyPreviewParams(previewParams)) {
            updateCoverView();
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Failed to switch aspect ratio for camera is not opened.");
        }
    }

    public final void setNearestAspectRatio(AspectRatioOption aspectRatio) {
        nearestAspectRatio = aspectRatio;
    }

    public final AspectRatioOption getNearestAspectRatio() {
        return nearestAspectRatio;
    }

    /**
     * 返回相机当前是否正在切换相关流程中
     */
    public boolean isCameraProcessing() {
        // Any in-flight preview-params change, switch, base change or aspect change, or a busy
        // state manager, counts as processing.
        return pendingSizeUpdate.get() || previewParamsPending.get() || switchingCamera.get() ||
                changingBaseCamera.get() || changingAspectRatio.get() || cameraApi.isBusy();
    }

    public final boolean isParameterSettable() {
        // Looser than isCameraProcessing: aspect-ratio changes and pending params do not block
        // parameter writes.
        return !switchingCamera.get() && !changingBaseCamera.get() && !cameraApi.isBusy();
    }


    /**
     * This method will be called only after camera's preview has been started.
     */
    @MainThread
    public void onPreviewReady() {

    }

    public void onPreviewDisabled() {
    }

    /**
     * Called on the main thread from onPreviewFrame's post or from dispatchFirstFrame.
     */
    public void onFirstFrameAvailable() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "On first frame available.");
        }
        // Ignored when not previewing, so the first frame is not marked and the camera stays busy.
        if (!cameraApi.isPreviewing()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "Current camera state is not allow to set flash mode.");
            }
            return;
        }
        // Completing the aspect ratio here finishes every operation that waits for the first
        // frame.
        onAspectRatioSwitched(cameraConfig.getAspectRatio());
    }

    public void onShowPreviewCover() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onShowPreviewCover() called");
        }
        MTCameraLayout layout = cameraLayout;
        if (layout != null) {
            layout.showPreviewCover();
        }
    }

    public void onHidePreviewCover() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "onHidePreviewCover() called");
        }
        MTCameraLayout layout = cameraLayout;
        if (layout != null) {
            layout.hidePreviewCover();
        }
    }

    /**
     * Hiding the cover and marking the first frame happen on the main thread, and only if preview
     * is active. The change and pending flags are cleared in any case.
     */
    public void onAspectRatioSwitched(@NonNull AspectRatioOption aspectRatio) {
        if (isPreviewActive()) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    callbackHidePreviewCover();
                    firstFrameAvailable.set(true);
                }
            });
        }
        changingAspectRatio.set(false);
        previewParamsPending.set(false);
        // Fills nearestAspectRatio when the new ratio is full screen and none is known yet.
        updateAspectRatioFullScreen(aspectRatio);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "----------------------- Switch Aspect Ratio Finish ------------------------");
        }
    }

    public void beforeAspectRatioChanged(@NonNull AspectRatioOption newAspectRatio, @NonNull AspectRatioOption oldAspectRatio, boolean isPreviewSizeChanged,
                                         boolean isPictureSizeChanged) {
        // The cover is shown before the change when the layout or either size will change, which
        // hides the reconfiguration.
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "beforeAspectRatioChanged mCameraLayout:" + cameraLayout);
        }
        MTCameraLayout layout = cameraLayout;
        if ((layout != null && layout.isLayoutChanged()) || isPreviewSizeChanged || isPictureSizeChanged) {
            callbackShowPreviewCover();
        }
    }

    /**
     * Called before each startPreview. The listener is added while frames are required, that is
     * for the first preview after an open, and a removal is attempted otherwise.
     */
    public final void tryDisablePreviewFrame() {
        if (isPreviewFrameCallbackRequired()) {
            cameraApi.addPreviewFrameListener(this);
        } else {
            disableOnPreviewFrameIfPossible();
        }
    }

    public boolean isPreviewFrameCallbackRequired() {
        return previewFrameCallbackRequired;
    }

    /**
     * 把当前预览比例设置到相机配置中
     */
    @SuppressLint("NewApi")
    public void configAspectRatio() {
        // Writes the ratio only when the state manager reports canOpen; the config must exist by
        // then.
        if (cameraApi.canOpen()) {
            assert cameraConfig != null : "Camera info must not be null on config aspect ratio.";
            cameraConfig.setAspectRatio(previewParams.aspectRatio);
        }
    }

    public final void applyOrientation() {
        // Needs both a live activity and an open config; otherwise orientation is left unchanged.
        Activity activity = host.getSafeActivity();
        CameraConfig config = cameraConfig;
        if (activity != null && config != null) {
            int orientation = ListUtils.getDisplayOrientation(config);
            cameraApi.setDisplayOrientation(orientation);
            cameraApi.setPictureRotation(ListUtils.getDisplayRotation(host.getSafeActivity()));
        }
    }

    public final void initPreviewParams() {
        // Only an open camera gets provider defaults; applyPreviewParams then compares them with
        // the current params.
        if (isCameraOpened()) {
            PreviewParams params = settingsProvider.applyPreviewParams(previewParams.copy(), false);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Initialize preview params: " + params);
            }
            applyPreviewParams(params);
        }
    }

    @WorkerThread
    public final void checkPictureRatio(CameraConfig config) {
        // Only logs; the sizes are never changed. Either size missing skips the check.
        if (config != null) {
            CameraSize pictureSize = config.getPictureSize();
            CameraSize previewSize = config.getPreviewSize();
            if (pictureSize != null && previewSize != null) {
                float pictureRatio = (float) pictureSize.width / pictureSize.height;
                float previewRatio = (float) previewSize.width / previewSize.height;
                if (Math.abs(pictureRatio - previewRatio) > ASPECT_RATIO_THRESHOLD && CameraLog.isEnabled()) {
                    CameraLog.logWarn(TAG, "Picture size ratio [" + pictureSize + ", " + pictureRatio
                            + "] must equal to preview size ratio [" + previewSize + ", " + previewRatio + "].");
                }
            }
        }
    }

    @Override
    public void onShutterStart() {
    }

    @Override
    public void onShutterEnd() {
    }

    @Override
    public void onAutoFocusCanceled() {
    }

    @Override
    public void onAutoFocusEnd() {
    }

    @Override
    public void onCameraEvent(int event) {
    }

    @Override
    public void closePreviewFrameCallback() {
    }

    @Override
    public void onPreviewFrameCallback(boolean enabled) {
    }

    @Override
    public void onPreviewRegionChanged(RectF previewRect, Rect displayRect, AspectRatioOption aspectRatio) {
    }

    @Override
    public boolean isFrontCameraOpened() {
        // True only while the picture config is active and an open has succeeded.
        return cameraApi.isPictureConfigActive() && cameraOpened;
    }

    @Override
    public boolean isCameraClosed() {
        return cameraApi.isInAnyState("IDLE");
    }


    @Nullable
    public final PreviewSize calcPreviewSize(PictureSize pictureSize) {
        // The legacy strategy, when active, supplies the size; otherwise the provider does. The
        // chosen value is reported, then 640x480 is used if it is null.
        PreviewSize thumbnailSize;
        if (extendedConfig.isActive() && extendedConfig.isLegacyMode()) {
            thumbnailSize = extendedConfig.getPictureConfig(cameraConfig, pictureSize);
        } else {
            thumbnailSize = settingsProvider.getDefaultThumbnailSize(cameraConfig, pictureSize);
        }
        StatisticsHolder.getReporter().getExtendedReporter().setCallback(thumbnailSize);
        return thumbnailSize == null ? new PreviewSize(640, 480) : thumbnailSize;
    }


    public final int[] getPreviewFpsRange() {
        return settingsProvider.getDefaultPreviewFpsRange();
    }


    /**
     * 从Config获得对焦模式，不支持时按顺序选择第一个支持的对焦模式
     *
     * @return
     */
    @Nullable
    public final String getFocusModeFromConfig() {
        // The provider's default is used if the open config supports it; otherwise the first
        // supported SWITCH_FOCUS_MODES entry is used, and null when there is no config or no mode
        // matches.
        final CameraConfig camera = cameraConfig;
        String mode = settingsProvider.getDefaultFocusMode(camera);
        if (mode != null) {
            if (isFocusModeSupported(mode)) {
                return mode;
            }
        }
        for (String tryFocus : SWITCH_FOCUS_MODES) {
            if (isFocusModeSupported(tryFocus)) {
                return tryFocus;
            }
        }
        return null;
    }

    public final Boolean getAutoWhiteBalanceLock() {
        // Always null.
        return null;
    }


    public final Boolean getAutoExposureLock() {
        return settingsProvider.getDefaultAutoLock();
    }

    public final int getJpegQuality() {
        return settingsProvider.getDefaultIndex();
    }

    public final boolean isVideoStabilizationEnabled() {
        return settingsProvider.isAutoEnabled();
    }

    /**
     * 从Config获得闪光灯模式，不支持时返回null
     *
     * @return
     */
    @Nullable
    public final String getFlashModeFromConfig() {
        // Null when the open config is missing or does not list the provider's mode.
        final String mode = settingsProvider.getDefaultFlashMode(cameraConfig);
        if (isFlashModeSupported(mode)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "getFlashModeFromConfig setFlashMode:" + mode);
            }
            return mode;
        }
        return null;
    }


    @Nullable
    public final PictureSize getPictureSize() {
        // The legacy strategy, when active, supplies the picture size; otherwise the provider
        // does. The result may be null.
        if (extendedConfig.isActive() && extendedConfig.isLegacyMode()) {
            return extendedConfig.getPreviewConfig(cameraConfig);
        } else {
            return settingsProvider.getDefaultPictureSize(cameraConfig);
        }
    }

    @Override
    public void onFaceMetering(int centerX, int centerY, Rect areaRect, int displayOrientation, int surfaceOrientation, boolean isFaceUprightFromSensor, boolean flipHorizontal, boolean previewMirror) {
        // Ignored unless previewing. Focus nodes handle face metering; the camera sets the area
        // itself only when no receiver is a FocusExposureListener.
        if (cameraApi.isPreviewActive()) {
            final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
            boolean mark = false;
            for (int i = 0; i < receivers.size(); i++) {
                if (receivers.get(i) instanceof FocusExposureListener) {
                    ((FocusExposureListener) receivers.get(i)).onFaceMetering(centerX, centerY, areaRect, displayOrientation, surfaceOrientation, isFaceUprightFromSensor, flipHorizontal, previewMirror);
                    mark = true;
                }
            }
            // 没有节点处理时，交给相机自己设置
            if (!mark) {
                cameraApi.setFocusArea(centerX, centerY, areaRect, displayOrientation, surfaceOrientation, isFaceUprightFromSensor, flipHorizontal);
            }
        }

    }

    /**
     * 打开预览帧回调
     */
    @Override
    public void openPreviewFrameCallback() {
        // Sets the flag under frameLock, so a scheduled disable that fires later keeps the
        // listener; the listener is added and the camera prepared in the same step.
        synchronized (frameLock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "openPreviewFrameCallback");
            }

            previewFrameCallbackEnabled = true;
            final CameraStateManager stateManager = cameraApi;
            if (stateManager != null) {
                stateManager.addPreviewFrameListener(this);
                stateManager.prepareCamera();
            }
        }
    }

    @Override
    public void setFocusArea(int x, int y, Rect frameRect, int displayOrientation, int surfaceOrientation, boolean isFaceUprightFromSensor) {
        // The same pattern as face metering: nodes get touch metering, with the camera's own
        // metering as fallback.
        if (cameraApi.isPreviewActive()) {
            final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
            boolean mark = false;
            for (int i = 0; i < receivers.size(); i++) {
                if (receivers.get(i) instanceof FocusExposureListener) {
                    ((FocusExposureListener) receivers.get(i)).onTouchMetering(x, y, frameRect, displayOrientation, surfaceOrientation, isFaceUprightFromSensor);
                    mark = true;
                }
            }
            if (!mark) {
                cameraApi.setMeteringArea(x, y, frameRect, displayOrientation, surfaceOrientation, isFaceUprightFromSensor);
            }
        }
    }

    @Override
    public void onCurrentTimestamp(long timestamp) {
        // Timed observers are notified first, then focus nodes get the current renderer.
        final ArrayList<CameraFeature> observers = pluginManager.getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof TimedCameraListener) {
                ((TimedCameraListener) observers.get(i)).onCameraTimed(this, timestamp);
            }
        }
        final ArrayList<ReceiverNode> receivers = pluginManager.getReceivers();
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) instanceof FocusExposureListener) {
                ((FocusExposureListener) receivers.get(i)).onFocusAreaUpdated(cameraApi.getRenderer());
            }
        }
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFirstFrameCallbackEnabled(boolean enabled) {
        // Only onPreviewFrame reads this; dispatchFirstFrame ignores it.
        firstFrameCallbackEnabled.set(enabled);
    }


    public final boolean isPreviewSizeChanged() {
        // Compares the size calcPreviewSize would pick now with the open config's preview size;
        // the config must exist.
        assert cameraConfig != null : "Camera info must not be null on config preview size.";
        PreviewSize thumbnailSize = calcPreviewSize(getPictureSize());
        if (thumbnailSize == null) {
            thumbnailSize = new PreviewSize(640, 480);
        }
        if (!thumbnailSize.equals(cameraConfig.getPreviewSize())) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Preview size changed from " + cameraConfig.getPreviewSize() + " to " + thumbnailSize);
            }

            return true;
        }
        return false;
    }

    public final boolean isPictureSizeChanged() {
        assert cameraConfig != null : "Camera info must not be null on config picture size.";
        // A null computed size counts as unchanged.
        PictureSize pictureSize = getPictureSize();
        return pictureSize != null && !pictureSize.equals(cameraConfig.getPictureSize());
    }


    public final void scheduleRetryOpen() {
        // notifyReady is told the current mode right away; the retry itself runs on the main
        // thread after 500 ms.
        notifyReady(appInteractionMode);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "handle retry open camera");
                }
                retryOpenCameraIfNeeded();
            }
        }, RETRY_OPEN_CAMERA_DELAY);
    }

    @Override
    public void notifyReady(boolean appInteractionMode) {

    }

    @Override
    public void setFaceDetectEnabled(boolean enabled) {
        // Only observers that are EnabledListener are told; the camera itself is not touched.
        final ArrayList<CameraFeature> observers = pluginManager.getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof EnabledListener) {
                ((EnabledListener) observers.get(i)).onEnabledChanged(enabled);
            }
        }
    }

    @Override
    public void onStatisticsInit(@NonNull StatisticsFacade facade, String type, String name) {
        // A new reporter is created on each call, stored in sessionListener and handed to the
        // facade before observers are notified.
        facade.setSessionObject(sessionListener = new CameraReporter(name, type));
        notifyStatisticsInit(facade, type, name);
    }

    public final void notifyStatisticsInit(@NonNull StatisticsFacade facade, String type, String name) {
        final ArrayList<CameraFeature> observers = pluginManager.getObserverList();
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i) instanceof StatisticsListener) {
                ((StatisticsListener) observers.get(i)).onStatisticsInit(facade, type, name);
            }
        }
    }


    @Override
    public boolean updatePreviewParams(PreviewParams newParams) {
        // Uses the looser busy check, so the call is not refused just because the first frame is
        // not yet available.
        return setPreviewParamsInternal(newParams, false);
    }

    public synchronized boolean setPreviewParamsInternal(PreviewParams newParams, boolean checkBusy) {
        // Synchronized on this, with setPreviewParams. checkBusy true uses isCameraBusy, which
        // also waits for the first frame; false uses isCameraProcessing only.
        boolean busy = checkBusy ? isCameraBusy() : isCameraProcessing();
        if (!busy) {
            // 全屏比例下不允许设置预览边距
            if (newParams != null && newParams.aspectRatio == AspectRatioGroup.fullScreen) {
                // The caller's object is changed in place, with each non-zero margin reset to 0.
                if (newParams.previewMarginTop != 0) {
                    newParams.previewMarginTop = 0;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(TAG, "Rest preview margin top 0.");
                    }
                }
                if (newParams.previewMarginBottom != 0) {
                    newParams.previewMarginBottom = 0;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(TAG, "Rest preview margin bottom 0.");
                    }
                }
                if (newParams.previewMarginLeft != 0) {
                    newParams.previewMarginLeft = 0;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(TAG, "Rest preview margin left 0.");
                    }
                }
                if (newParams.previewMarginRight != 0) {
                    newParams.previewMarginRight = 0;
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn(TAG, "Rest preview margin right 0.");
                    }
                }
            }

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "Set preview params: " + newParams);
            }
            // Set before applying; the apply path clears it when the change settles or nothing
            // changed.
            previewParamsPending.set(true);
            return applyPreviewParams(newParams);
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Failed to set preview params: "
                    + "isCameraProcessing = " + busy);
        }
        return false;
    }

    @Override
    public synchronized boolean setPreviewParams(PreviewParams newParams) {
        // Uses the stricter busy check, including the first-frame wait.
        return setPreviewParamsInternal(newParams, true);
    }

    @Override
    public PreviewParams getPreviewParams() {
        // Returns a copy, so changes by the caller don't reach the current params.
        return previewParams.copy();
    }


    @Override
    public synchronized boolean switchCamera() {
        // Refused while busy, which includes before the first frame. Returns true only when the
        // other config exists and the switch began.
        if (!isCameraBusy()) {
            boolean result = false;
            switchingCamera.set(false);
            pendingCameraId = null;
            // Picks the config that is not active; with only one config present pendingCameraId
            // stays null and nothing happens.
            if (cameraApi.isPictureConfigActive() && cameraApi.hasPreviewConfig()) {
                pendingCameraId = cameraApi.getPreviewConfigId();
            } else if (cameraApi.isPreviewConfigActive() && cameraApi.hasPictureConfig()) {
                pendingCameraId = cameraApi.getPictureConfigId();
            }

            if (!TextUtils.isEmpty(pendingCameraId)) {
                result = true;
                onSwitchCameraPrepare();

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "----------------------- Switch Camera Start ------------------------");
                    CameraLog.logVerbose(TAG, "Switch camera from front facing to back facing.");
                }
                // Set before the stop or close, so their callbacks take the reopen path.
                switchingCamera.set(true);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "Close current opened camera.");
                }
                // A previewing camera is stopped, so onCameraStopPreview closes it; otherwise it
                // is closed directly. Either way onCameraClosed opens pendingCameraId.
                if (cameraApi.isPreviewing()) {
                    stopPreview();
                } else {
                    cameraApi.closeCamera();
                }
            }
            return result;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Failed to switch camera for camera is processing.");
        }
        return false;
    }


    /**
     * 此方法评估当前相机是否允许执行拍照指令
     *
     * @return
     */
    @Override
    public boolean canTakePicture() {
        // Needs the camera idle with its first frame available, and the state manager ready to
        // capture.
        return !isCameraBusy() && cameraApi.canCapture();
    }

    @Override
    public boolean setZoom(float value) {
        // Returns the result of apply; no state check is made here.
        return cameraApi.getParamsBuilder().setZoom(value).apply();
    }

    public boolean isFlashModeSupported(String mode) {
        final CameraConfig camera = cameraConfig;
        // False when no camera is open.
        return camera != null && ListUtils.contains(mode, camera.getSupportedFlashModes());
    }

    public boolean isFocusModeSupported(String mode) {
        final CameraConfig camera = cameraConfig;
        return camera != null && ListUtils.contains(mode, camera.getSupportedFocusModes());
    }

    @Override
    public boolean setFocusMode(String mode) {
        // Needs a prepared or previewing camera. A null or unsupported mode falls back to the
        // first supported SWITCH_FOCUS_MODES entry; false when none applies.
        if (cameraApi.isPreparedOrPreviewing()) {
            CameraApi.ParamsBuilder parameter = null;
            if (mode != null && isFocusModeSupported(mode)) {
                parameter = cameraApi.getParamsBuilder().setFocusMode(mode);
            } else {
                for (int i = 0; i < SWITCH_FOCUS_MODES.length; i++) {
                    final String tryFocus = SWITCH_FOCUS_MODES[i];
                    if (isFocusModeSupported(tryFocus)) {
                        parameter = cameraApi.getParamsBuilder().setFocusMode(tryFocus);
                        break;
                    }
                }
            }
            if (parameter != null) {
                return parameter.apply();
            }
        }
        return false;
    }

    @Override
    public boolean setFlashMode(String mode) {
        CameraConfig camera = cameraConfig;
        // Refused during switches and aspect or base changes, or when the open config has no
        // flash.
        if (cameraApi.isPreparedOrPreviewing() && camera != null && camera.isFlashSupported()
                && !switchingCamera.get() && !changingAspectRatio.get() && !changingBaseCamera.get()) {
            return cameraApi.getParamsBuilder().setFlashMode(mode).apply();
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Current camera state is not allow to set flash mode.");
        }
        return false;
    }

    @Override
    @Nullable
    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    @Override
    public boolean isCameraOpened() {
        // Both the state manager and the open-success flag must agree.
        return cameraApi.isCameraOpen() && cameraOpened;
    }

    @Override
    public boolean isCameraBusy() {
        // Busy until the first frame of the current preview has been marked available, even with
        // no operation running.
        return isCameraProcessing() || !firstFrameAvailable.get();
    }

    @Override
    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    @Override
    public boolean setExposureCompensation(int value) {
        // Refused during a switch, a base change or a busy state manager.
        if (!isParameterSettable()) {
            if (CameraLog.isEnabled()) {
                CameraLog.error(TAG, "setExposure but current camera state not support");
            }
            return false;
        }
        return cameraApi.getParamsBuilder().setExposureCompensation(value).apply();
    }

    @Override
    public void takePicture(boolean mergeBackground, boolean restart) {
        // On refusal onPictureFailed is called at once, and no picture callback follows.
        if (canTakePicture()) {
            StatisticsHolder.getReporter().getEglReporter().getTimestampFor("before_take_picture", 1);
            assert cameraConfig != null : "Opened camera info must not be null on take picture.";
            restartPreview = restart;
            // The orientation is frozen here, so onPictureTaken uses the orientation at the moment
            // of capture rather than a later one.
            pictureOrientation = displayOrientation;
            final int orientation = ListUtils.getOrientation(cameraConfig, pictureOrientation);
            cameraApi.setOrientation(orientation, false, mergeBackground);
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn(TAG, "Current camera state is not allow to take jpeg picture.");
            }
            onPictureFailed();
        }
    }

    @Override
    public Handler getCameraHandler() {
        return cameraApi.getCameraHandler();
    }

    @Override
    public void runOnCameraThread(Runnable runnable) {
        cameraApi.runOnCameraThread(runnable);
    }

    public void startPreview() {
        // The session hook runs first, then the frame listener is added or dropped before the
        // camera starts.
        onPreviewStartSession();
        tryDisablePreviewFrame();
        cameraApi.startPreview();
    }

    @Override
    public boolean isPreviewActive() {
        return cameraApi.isPreviewing();
    }

    public void stopPreview() {
        // The session hook runs before the camera stops.
        onPreviewStopSession();
        cameraApi.stopPreview();
    }

    public void unbindPreviewTarget() {
        // Only one target is cleared, the holder ahead of the texture, and the camera is detached
        // only if surfaces are allowed.
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (cameraApi.isSurfaceAllowed()) {
                cameraApi.setPreviewDisplay(null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (cameraApi.isSurfaceAllowed()) {
                cameraApi.setPreviewTexture(null);
            }
        }
    }

    public void bindPreviewTarget() {
        // The holder takes priority over the texture; nothing is bound while the camera disallows
        // surfaces.
        if (cameraApi.isSurfaceAllowed()) {
            SurfaceHolder holder = surfaceHolder;
            if (holder != null) {
                cameraApi.setPreviewDisplay(holder);
            } else {
                SurfaceTexture texture = surfaceTexture;
                if (texture != null) {
                    cameraApi.setPreviewTexture(texture);
                }
            }
        }
    }

    @Override
    @MainThread
    public void onPreviewRectChanged(RectF validRect, boolean validRectChanged, Rect displayRect, boolean displayRectChanged, Rect surfaceRect) {
        // set copies into the existing rects, so onPictureTaken and updateAspectRatioFullScreen
        // read the latest values through the same objects.
        this.previewRect.set(validRect);
        this.displayRect.set(displayRect);
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect surfaceRect, Rect validRect) {
        // Only the surface rect's size reaches the display controller.
        displayController.updateSurfaceSize(surfaceRect.width(), surfaceRect.height());
    }

    @Override
    public void setNodesServer(NodeServer server) {
        // Replaces the node container that every fan-out reads.
        pluginManager = server;
    }


    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////权限管理部分
    // ///////////////////////////////////////////////////////////////////////////

    public final void checkSecurityPrograms() {
        // A non-empty list is reported as doubtful programs; an empty one calls
        // onSecurityProgramsDenied.
        if (!loadSecurityPrograms().isEmpty()) {
            warnSecurityPrograms(securityPrograms);
        } else {
            onSecurityProgramsDenied();
        }
    }

    public final List<SecurityProgram> loadSecurityPrograms() {
        Context context = host.getContext();
        // Loads only while the cache is empty and a context exists; a load that yields nothing is
        // tried again next time.
        if (securityPrograms.isEmpty() && context != null) {
            final SecurityProgramsFinder finder = new SecurityProgramsFinder(context);
            final List<SecurityProgram> programs;
            if (securityXmlRes != 0) {
                programs = finder.findSecurityPrograms(securityXmlRes);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            } else { //未配置时加载默认的安全程序列表
                programs = finder.findSecurityPrograms(R.xml.mtcamera_security_programs);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            }
        }
        return securityPrograms;
    }

    public void warnSecurityPrograms(@NonNull List<SecurityProgram> programs) {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Doubtful security programs: " + programs);
        }
    }

    public void onSecurityProgramsDenied() {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "Camera permission denied by unknown security programs.");
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////打开相机失败重试机制
    // ///////////////////////////////////////////////////////////////////////////

    @MainThread
    public final void retryOpenCameraIfNeeded() {
        // Outside app interaction mode the count is reset and nothing retries, which also ends a
        // series once the last attempt has cleared the mode.
        if (!appInteractionMode) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "the current mode is not the interactive mode between apps");
            }
            retryOpenCount = 0;
            return;
        }

        // A stopped host cancels the retry and resets the count.
        if (stopped) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "retry cancel,the current page has been stopped");
            }
            retryOpenCount = 0;
            return;
        }

        // Example: the 10th attempt clears appInteractionMode but still reopens; if it fails, the
        // next retry sees the mode off, resets the count to 0 and stops.
        retryOpenCount++;
        if (retryOpenCount == RETRY_OPEN_CAMERA_MAX_COUNT) {
            appInteractionMode = false;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "last retry open camera");
            }
        }
        if (retryOpenCount > RETRY_OPEN_CAMERA_MAX_COUNT) {
            appInteractionMode = false;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "camera is disable, stop retry");
            }
            return;
        }
        // Skipped only when the state manager is busy and the camera is also previewing and open.
        if (cameraApi.isBusy() && isPreviewActive() && isCameraOpened()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "camera is processing");
            }
            return;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "try open camera count:" + retryOpenCount);
        }
        reopenCamera();
    }


    public void onSwitchCameraSuccess() {
        // Called from afterCameraStartPreview once the new camera previews, which ends the switch
        // and unblocks isCameraProcessing.
        switchingCamera.set(false);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "Switch camera success.");
            CameraLog.logVerbose(TAG, "----------------------- Switch Camera Finish ------------------------");
        }
    }

    public final void changeBaseCameraSuccess() {
        // baseCamera is dropped after the change, so a later close does not swap it in again.
        changingBaseCamera.set(false);
        baseCamera = null;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "Change base camera success.");
            CameraLog.logVerbose(TAG, "----------------------- Change Base Camera Finish ------------------------");
        }
    }

    public void onSwitchCameraPrepare() {
    }
}
