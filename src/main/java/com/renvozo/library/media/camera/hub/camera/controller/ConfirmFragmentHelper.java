/*
 * Coordinates a capture-and-confirm flow around a CameraController. RenderController.capture
 * starts a frame capture and records per-capture flags. DirectController checks and forwards each
 * frame result. ThreadController takes the picture and turns camera lifecycle events into
 * CameraCallback calls. The flags that capture records (auto stop, need original, need effect) are
 * later read by DirectController.checkResult and by the fragment-destroy callback, so capture must
 * run before the frames it describes arrive. Fragment callbacks are registered on a
 * FragmentActivity's support manager when the activity listener or fragment observer sees a
 * creation, and they count live fragments of the observed classes. collectNodes hands the activity
 * listener, the fragment observer and the thread controller to the node system.
 */
package com.renvozo.library.media.camera.hub.camera.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.nodes.observer.InternalNodesLifecycleFragmentCallbackObserver;

import app.camera.core.CameraController;
import app.camera.listener2.CameraCallback;
import app.camera.preview.CameraListeners;
import app.camera.util2.CameraLog;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.ActivityLifecycleListener;
import media.camera.listener.CameraActionListener;
import media.camera.listener.CameraLifecycleListener;
import g.p.g.p.g.r.o.callback.NodeProvider;
import camera.params.PictureInfo;
import render.engine.frame.RenderContract.RenderConfig;
import render.engine.frame.RenderContract.ResultCallback;
import app.camera.diagnostics.CameraReporter;
import app.camera.diagnostics.StatisticsHolder;
import g.p.g.p.t.buffer.TextureParams;
import g.p.g.p.t.buffer.state.Framebuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供的能力：
 * 暂停捕获帧并暂停预览
 * 拍照或取消拍照，附加暂停预览或重启预览
 */
public class ConfirmFragmentHelper implements NodeProvider {

    private static final String TAG = "ConfirmFragmentHelper";
    public CameraController cameraController;
    /**
     * Fragment classes whose instances are counted, matched by exact class equality, so subclasses
     * are ignored. While this is null, both fragment callbacks return at once, the list never
     * changes and onCaptureStop is never sent.
     */
    public Class[] observedFragmentClasses;
    /**
     * Live fragments of the observed classes, added on activity-created and removed on destroy. A
     * class listed twice in observedFragmentClasses adds the same fragment twice and removes it
     * twice.
     */
    public List<Fragment> fragments;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * runs the constructor, and that thread must have one. DirectController and ThreadController
     * post their onCaptureError calls through it.
     */
    public Handler handler;
    public ThreadController threadController;
    public CameraCallback cameraCallback;
    /**
     * Holds the flags of the latest capture call. The same instance is shared with
     * DirectController, so frame checks and the destroy callback below see what capture recorded.
     */
    @NonNull
    public final RenderController renderController;
    /**
     * Registered with the recursive flag, so fragments hosted in child managers are reported as
     * well.
     */
    public FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            if (observedFragmentClasses == null) {
                return;
            }
            for (Class aClass : observedFragmentClasses) {
                if (f.getClass() == aClass) {
                    fragments.add(f);
                }
            }
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDestroyed(fm, f);
            if (observedFragmentClasses == null) {
                return;
            }
            for (Class aClass : observedFragmentClasses) {
                if (f.getClass() == aClass) {
                    fragments.remove(f);
                }
            }
            // This check runs for every destroyed fragment, observed or not. With an empty list
            // and autoStopPreview true, destroying an unrelated fragment also sends onCaptureStop,
            // while with the flag false nothing is sent even after the last observed page closes.
            if (fragments.size() == 0) {
                if (renderController.isAutoStopPreview()) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "all confirm page removed,resumePreview");
                    }
                    cameraCallback.onCaptureStop();
                }
            }
        }
    };


    /**
     * The handler, the list and RenderController are built first because DirectController is
     * constructed from the controller and the handler. The camera controller's frame source is
     * passed as DirectController's downstream ResultCallback. Two frame listeners are then set in
     * turn, and ThreadController receives the status listener as its CameraActionListener.
     */
    public ConfirmFragmentHelper(@NonNull CameraController cameraController,
                          @NonNull CameraCallback cameraCallback,
                          CameraListeners cameraListeners) {
        this.cameraController = cameraController;
        this.cameraCallback = cameraCallback;
        handler = new Handler();
        fragments = new ArrayList<>();
        this.renderController = new RenderController(cameraController);
        this.cameraController.setFrameListener(new DirectController(
                this.renderController,
                handler, this.cameraController.getFrameSource(),
                this.cameraController,
                this.cameraCallback));
        this.cameraController.setFrameListener(cameraListeners.getShutterFrameCapturedListener());
        this.threadController = new ThreadController(handler, this.cameraController, this.cameraCallback, cameraListeners.getStatusListener());
    }

    public final void registerActivityCallbacks(Activity activity) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "activityOnCreate");
        }
        // Only a FragmentActivity exposes a support FragmentManager, so other activities are left
        // unobserved.
        if (activity instanceof FragmentActivity) {
            FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
    }

    public final void registerFragmentCallbacks(Fragment fragment) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "fragmentOnCreate");
        }
        // Registers on the host activity's manager rather than the fragment's child manager, so
        // with the recursive flag the whole activity tree is observed.
        FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
    }

    /**
     * Returns false without capturing when the frame source is already capturing; the flags are
     * still updated, as RenderController.capture shows.
     */
    @MainThread
    public boolean captureAndStopPreview(RenderConfig config, boolean autoStopPreview) {
        return renderController.capture(config, autoStopPreview);
    }

    /**
     * restartPreview is passed on as pausePreview. Its negation decides whether onCameraConfigured
     * later posts onCaptureError.
     */
    @MainThread
    public boolean confirmCapture(boolean rotate, boolean restartPreview) {
        return threadController.confirm(rotate, restartPreview);
    }

    /**
     * Registration on creation is matched by unregistration on destroy, both against the same
     * activity's support manager.
     */
    public ActivityLifecycleListener activityListener = new ActivityLifecycleListener() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            registerActivityCallbacks(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "activityOnDestroy");
            }
            if (activity instanceof FragmentActivity) {
                FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
            }
        }
    };

    /**
     * Pairs registration and removal at fragment level, both against the host activity's support
     * manager.
     */
    public InternalNodesLifecycleFragmentCallbackObserver fragmentObserver = new InternalNodesLifecycleFragmentCallbackObserver() {
        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);
            registerFragmentCallbacks(f);
        }

        @Override
        public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.onFragmentDestroyed(fm, f);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "fragmentOnCreate");
            }
            final FragmentManager supportFragmentManager = f.getActivity().getSupportFragmentManager();
            supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        }
    };

    @Override
    public void setServer(NodeServer server) {

    }

    /**
     * Only these three are handed out as nodes; RenderController and DirectController are not
     * registered here.
     */
    @Override
    public void collectNodes(@NonNull List<Node> result) {
        result.add(activityListener);
        result.add(fragmentObserver);
        result.add(threadController);
    }

    /**
     * Receives capture results: effect frames arrive through the start callbacks and original
     * frames through the end callbacks, each as a texture or a bitmap. Every callback runs
     * checkResult first and stops when it returns false. Otherwise it emits the frame parameters
     * to CameraCallback and forwards the same arguments to the wrapped ResultCallback when that is
     * non-null.
     */
    public static class DirectController extends ResultCallback {
        /**
         * Downstream receiver. A null value only skips the forwarding step.
         */
        public ResultCallback resultCallback;
        public CameraController cameraController;
        public Handler handler;
        public CameraCallback cameraCallback;
        @NonNull
        public final RenderController renderController;

        public DirectController(@NonNull RenderController renderController, Handler handler, ResultCallback resultCallback, CameraController cameraController, @NonNull CameraCallback cameraCallback) {
            this.renderController = renderController;
            this.handler = handler;
            this.resultCallback = resultCallback;
            this.cameraController = cameraController;
            this.cameraCallback = cameraCallback;
        }

        @Override
        public void onTextureStart(@Nullable Framebuffer effectFbo, @Nullable TextureParams textureParams) {
            super.onTextureStart(effectFbo, textureParams);
            // isOriginal false marks this as an effect result for the restart and reporting rules
            // in checkResult.
            boolean contine = checkResult(null, effectFbo, false);
            if (!contine) {
                return;
            }
            notifyFrameReady(textureParams);
            if (resultCallback != null) {
                resultCallback.onTextureStart(effectFbo, textureParams);
            }
        }

        @Override
        public void onBitmapStart(@Nullable Bitmap effectBitmap, @Nullable TextureParams textureParams) {
            super.onBitmapStart(effectBitmap, textureParams);
            boolean contine = checkResult(effectBitmap, null, false);
            if (!contine) {
                return;
            }
            notifyFrameReady(textureParams);
            if (resultCallback != null) {
                resultCallback.onBitmapStart(effectBitmap, textureParams);
            }
        }

        @Override
        public void onTextureEnd(@Nullable Framebuffer originalFbo, @Nullable TextureParams textureParams) {
            super.onTextureEnd(originalFbo, textureParams);
            // isOriginal true: this original frame triggers the posted stop only when no effect
            // was requested.
            boolean contine = checkResult(null, originalFbo, true);
            if (!contine) {
                return;
            }
            notifyFrameReady(textureParams);
            if (resultCallback != null) {
                resultCallback.onTextureEnd(originalFbo, textureParams);
            }
        }

        @Override
        public void onBitmapEnd(@Nullable Bitmap originalBitmap, @Nullable TextureParams textureParams) {
            super.onBitmapEnd(originalBitmap, textureParams);
            boolean contine = checkResult(originalBitmap, null, true);
            if (!contine) {
                return;
            }
            notifyFrameReady(textureParams);
            if (resultCallback != null) {
                resultCallback.onBitmapEnd(originalBitmap, textureParams);
            }
        }


        /**
         * Null parameters emit nothing. Otherwise the built options go to onFrameReady, once per
         * accepted frame.
         */
        public final void notifyFrameReady(TextureParams textureParams) {
            if (textureParams == null) {
                return;
            }
            cameraCallback.onFrameReady(textureParams.build());
        }

        public final boolean checkResult(Bitmap frameBitmap, Framebuffer frameFbo, final boolean isOriginal) {
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            // With both inputs null, the capture is treated as failed: preview restarts
            // immediately, a failure tagged result_null is reported when a reporter exists, and
            // false tells the caller to drop the frame.
            if (frameBitmap == null && frameFbo == null) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "tryPausePreview frameBitmap and frameFbo are null,resume render to screen");
                }
                cameraController.restartPreview();
                if (reporter != null) {
                    reporter.reportPictureResult(true, false, "result_null", null);
                }
                return false;
            }
            // needRestart is false only for an original frame when an effect was requested.
            // Example: needEffect true and isOriginal true gives true && false = false, then false
            // || false = false. needEffect true and isOriginal false gives false || true = true.
            boolean needRestart = isOriginal && !renderController.isNeedEffect();
            needRestart = needRestart || !isOriginal;
            // Success is reported for every original frame. An effect frame is reported only when
            // no original was requested but an effect was, for example needOriginal false and
            // needEffect true.
            if (isOriginal || (!renderController.isNeedOriginal() && renderController.isNeedEffect())) {
                if (reporter != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "[StatisticsLog]capture result,isOriginal:" + isOriginal + ",isNeedOriginal:" + renderController.isNeedOriginal() + ",isNeedEffect:" + renderController.isNeedEffect());
                    }
                    reporter.reportPictureResult(true, true, null, null);
                }
            }
            // Posted rather than called, so onCaptureError runs on the handler's thread after this
            // callback returns. It is skipped when the capture did not ask for auto stop.
            if (needRestart && renderController.isAutoStopPreview()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "onOriginalFrameCaptured to stop preview");
                        }
                        cameraCallback.onCaptureError();
                    }
                });
            }
            return true;
        }
    }

    /**
     * Maps camera lifecycle events to CameraCallback calls, reporter calls and calls on the
     * optional CameraActionListener. It also holds the stop flag that confirm sets before taking a
     * picture.
     */
    public static class ThreadController implements CameraLifecycleListener {
        public Handler handler;
        public CameraController cameraController;
        /**
         * Set by confirm as the negation of pausePreview and read in onCameraConfigured. It starts
         * false and keeps its last value until confirm runs again.
         */
        public boolean stopPreviewAfterCapture;
        public CameraCallback cameraCallback;
        public CameraActionListener actionListener;

        public ThreadController(Handler handler, CameraController cameraController, CameraCallback cameraCallback, CameraActionListener actionListener) {
            this.handler = handler;
            this.cameraController = cameraController;
            this.cameraCallback = cameraCallback;
            this.actionListener = actionListener;
        }

        @Override
        public void onCameraOpened(@NonNull MTCamera camera) {

            if (actionListener != null) {
                actionListener.onCameraCapture();
            }
        }

        @Override
        public void onCameraClosed(@NonNull MTCamera camera) {
            // Closing reports a failed picture tagged picture_fail when a reporter is registered.
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportPictureResult(false, false, "picture_fail", null);
            }
            if (actionListener != null) {
                actionListener.onCameraDisconnected();
            }
        }

        @Override
        public void onCameraReleased(@NonNull MTCamera camera) {
            cameraCallback.onCaptureStart();
            if (actionListener != null) {
                actionListener.onCameraFocused();
            }
        }

        @Override
        public void onCameraConfigured(@NonNull MTCamera camera, PictureInfo info) {
            // A null info skips onFrameReady, but success is still reported and the null info is
            // still passed to onCameraEvent.
            if (info != null) {
                cameraCallback.onFrameReady(info.toPictureOptions());
            }
            CameraReporter reporter = StatisticsHolder.getReporter().get(CameraReporter.class);
            if (reporter != null) {
                reporter.reportPictureResult(false, true, null, null);
            }
            // Posted through the helper's handler, as in DirectController, so onCaptureError runs
            // later on that thread.
            if (stopPreviewAfterCapture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(TAG, "onJpegPictureTaken to stop preview");
                        }
                        cameraCallback.onCaptureError();
                    }
                });
            }
            if (actionListener != null) {
                actionListener.onCameraEvent(info);
            }
        }

        public boolean confirm(boolean isRotateEnabled, boolean pausePreview) {
            // Set before takePicture so any later onCameraConfigured reads this call's choice.
            // Example: confirm(true, false) stores true, so the configured event posts
            // onCaptureError.
            this.stopPreviewAfterCapture = !pausePreview;
            return cameraController.cameraSource.takePicture(isRotateEnabled, pausePreview);
        }

        @Override
        public void setServer(NodeServer server) {

        }
    }

    /**
     * Stores the options of the latest capture for the frame checks, then starts a frame capture
     * on the camera controller's frame source.
     */
    public static class RenderController {
        public boolean autoStopPreview;

        public boolean needOriginal;

        public boolean needEffect;

        public CameraController cameraController;

        public RenderController(@NonNull CameraController cameraController) {
            this.cameraController = cameraController;
        }

        public boolean capture(RenderConfig config, boolean autoStopPreview) {

            // All three flags are written before the busy check, so a call that returns false
            // still replaces the values read by checks on the capture already in progress.
            this.autoStopPreview = autoStopPreview;
            // needEffect comes from isMirror and needOriginal from isCacheEnabled. checkResult
            // relies on these two to choose restarts and success reports.
            this.needEffect = config.isMirror();
            this.needOriginal = config.isCacheEnabled();

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "captureAndStopPreview start autoStopPreview:" + autoStopPreview);
            }
            final boolean busy = cameraController.frameSource.isCapturing();
            if (busy) {
                return false;
            }
            // With auto stop, restartCapture runs before captureFrame; without it, the frame is
            // captured with no extra step.
            if (autoStopPreview) {
                cameraController.restartCapture();
            }

            cameraController.frameSource.captureFrame(config);
            return true;
        }

        public boolean isAutoStopPreview() {
            return autoStopPreview;
        }

        public boolean isNeedOriginal() {
            return needOriginal;
        }

        public boolean isNeedEffect() {
            return needEffect;
        }
    }

}
