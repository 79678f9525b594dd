/*
 * Connects a camera render pipeline to an on-screen SurfaceView. It builds or adopts the surface
 * view, puts it in the camera layout, and registers a screen output receiver with the engine once
 * the surface exists. Surface events come in through the inner SurfaceCallback and go to
 * tryNotifySurfaceCreated, updateSurfaceSize, or a destroy path that blocks the calling thread on
 * a two-party barrier until the render task queue has released the surface. If the queue has not
 * started when the surface appears, the holder is parked in pendingHolder under lock and attached
 * later in onSurfaceChanged. An optional cached-frame receiver lets a paused preview redraw its
 * last frame when the surface returns, and the rect and index callbacks pass crop and rotation to
 * the renderer.
 */
package app.preview.output;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;
import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import app.camera.dispatch.CameraSession;
import camera.params.AspectRatioOption;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.render.input.CameraHubPipeline;
import app.render.input.RenderFpsManager.FpsUpdateListener;
import app.runtime.task.Task;
import camera.feature.DataListener;
import graph.nodes.EventListenerNode;
import graph.nodes.NodeServer;
import media.camera.listener.IndexListener;
import media.camera.listener.LayoutProvider;
import media.camera.listener.LifecycleEventHandler;
import media.camera.listener.LifecycleListener;
import media.camera.listener.RectCallbackListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.ReadyListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.egl.queue.EngineListener;
import app.gl.config.EglFactory;
import render.engine.frame.RenderContract.FrameObserver;
import render.engine.listener.TaskListener;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * 预览渲染管理
 *
 */
public class RenderPreviewManager implements LifecycleEventHandler, DataListener, EngineListener, LayoutProvider,
        RectChangeListener, IndexListener, ReadyListener, RectCallbackListener, EventListenerNode {
    /** log tag */
    public static String logTag = "MTRenderPreviewManager:";
    /** surface view */
    public MTSurfaceView surfaceView;
    /** renderer */
    public ScreenTextureOutputReceiver renderer;
    /** 显示帧率 */
    public boolean fpsEnabled = false;
    /**
     * Copied from the builder and passed to the camera layout in createCameraLayout, where it
     * turns automatic preview orientation correction on or off.
     */
    public boolean autoCorrectOrientation = false;
    /** 启用缓存 */
    public final boolean cacheEnabled;
    /**
     * Optional outside callback. SurfaceCallback forwards the created, changed and destroyed
     * events to it after its own handling; null means nothing is forwarded.
     */
    public SurfaceHolder.Callback surfaceCallback;

    /** 置于顶层 */
    public boolean zOrderOnTop;
    /** 帧缓存 */
    public CachedTextureOutputReceiver cache;

    /**
     * Supplies the context for a newly created surface view and the camera layout, so it must be
     * set before createLayout runs.
     */
    public CameraSession session;
    /**
     * 需要在子线程中完全执行完destroy才能继续往下走
     */
    public final CyclicBarrier barrier = new CyclicBarrier(2);
    /** 渲染引擎 */
    public CameraHubPipeline engine;
    /**
     * The camera adapter's render engine, seen as a TaskListener. Tasks accepted here run on the
     * render side, and isStarted decides whether surface work is queued or done right away.
     */
    public TaskListener taskQueue;
    /** 是否暂停 */
    public volatile boolean paused;
    /**
     * Set in onPause. surfaceDestroyed logs the time from this mark to the destroy, so the logged
     * figure is only meaningful after a pause.
     */
    public long startTime;
    /**
     * Holder waiting to be attached because the task queue was not started when the surface was
     * created. It is written by tryNotifySurfaceCreated, then attached and cleared by
     * onSurfaceChanged.
     */
    public SurfaceHolder pendingHolder;
    /**
     * Guards pendingHolder, so the queue check and parking in tryNotifySurfaceCreated do not
     * interleave with the read-and-clear in onSurfaceChanged.
     */
    public final Object lock = new Object();
    public int layoutId;

    /**
     * Created once by createLayout. While it is null, the fps setters skip their updates.
     */
    public MTCameraLayout cameraLayout;
    /**
     * Set through setServer. createCameraLayout adds the layout to it as a node, and
     * resetRenderers walks its observer list, so setServer must come before either call.
     */
    public NodeServer camPipeline;


    /**
     * Reads the render engine from the engine's adapter right away, so the builder's engine must
     * be non-null. The cache receiver is only created here when caching is on; it is attached to
     * the engine later, in onStart.
     */
    public RenderPreviewManager(Builder builder) {
        engine = builder.engine;
        zOrderOnTop = builder.zOrderOnTop;
        fpsEnabled = builder.fpsEnabled;
        taskQueue = (TaskListener) engine.getCameraAdapter().getRenderEngine();
        engine.isSharedContextEnabled();
        cacheEnabled = builder.cacheEnabled;
        renderer = new ScreenTextureOutputReceiver();
        renderer.setForceRedraw(builder.fullScreen);
        renderer.setBackgroundColor(builder.backgroundColor);
        renderer.setInputFpsEnabled(builder.inputFpsEnabled);
        // With first-frame handling on, the receiver uses a frame rect, and onReady later hands it
        // the current validRect.
        renderer.setUseFrameRect(builder.firstFrameEnabled);
        if (cacheEnabled) {
            cache = new CachedTextureOutputReceiver();
            cache.setEnabled(true);
        }
        session = builder.session;
        layoutId = builder.layoutId;
        autoCorrectOrientation = builder.autoCorrectOrientation;
        // With fps display on, the engine's input and output rates are pushed to the camera
        // layout's counters; the analysis maps are ignored.
        if (fpsEnabled) {
            engine.addOnInputFpsUpdateListener(new FpsUpdateListener() {
                @Override
                public void onFpsUpdate(long fps, @Nullable Map<String, FpsSampler.AnalysisEntity> analysisMap) {
                    notifyInputFps(fps);
                }
            });
            engine.addOnOutputFpsUpdateListener(new FpsUpdateListener() {
                @Override
                public void onFpsUpdate(long fps, @Nullable Map<String, FpsSampler.AnalysisEntity> analysisMap) {
                    notifyOutputFps(fps);
                }
            });
        }
    }

    public String getLogTag() {
        return logTag;
    }

    /**
     * Marks the preview as paused and tags later log lines with the session id.
     * tryNotifySurfaceCreated reads this flag to decide whether to redraw the cached frame.
     */
    @Override
    public void onEventBegin(String sessionId, int session) {
        paused = true;
        logTag = "MTRenderPreviewManager:" + sessionId;
    }

    /**
     * Unpauses the preview. A session value of -1 also drops the cached frame, so the next surface
     * creation has no earlier frame to redraw.
     */
    @Override
    public void onEventEnd(String sessionId, int session) {
        paused = false;
        if (-1 == session) {
            clearCache();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setServer(NodeServer pipeline) {
        camPipeline = pipeline;
    }

    @Override
    public void onResume(CameraSession session) {}

    @Override
    public void onDestroy(CameraSession session) {}

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle bundle) {}

    @Override
    public void onPause(CameraSession session) {
        startTime = TimeUtil.now();
    }

    @Override
    public void onEngineStart() {

    }

    /**
     * Engine-side callback that attaches a holder parked while the queue was stopped. Clearing the
     * holder under lock means each parked holder is attached at most once.
     */
    @Override
    public void onSurfaceChanged(EglFactory event) {
        synchronized (lock) {
            if (null != pendingHolder) {
                renderer.setSurface(pendingHolder);
                pendingHolder = null;
            }
        }
    }

    /**
     * Attaches the cache receiver so frames are cached while the session runs, and subscribes to
     * engine events so that onSurfaceChanged is delivered. onStop undoes both.
     */
    @Override
    public void onStart(CameraSession session) {
        if (cacheEnabled) {
            engine.addOutputReceiver(cache);
        }
        taskQueue.addEngineListener(this);
    }

    @Override
    public void onStop(CameraSession session) {
        if (cacheEnabled) {
            engine.removeOutputReceiver(cache);
        }
        taskQueue.removeEngineListener(this);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onCreate(CameraSession session, Bundle bundle) {

    }

    @Override
    public void onViewCreated(CameraSession session, Bundle bundle) {

    }

    /**
     * Frame observers are handed straight to the screen receiver.
     */
    @Override
    public void onDataReceived(FrameObserver frameObserver) {
        renderer.addFrameObserver(frameObserver);
    }

    /**
     * Builds the layout on the first call only and returns that same instance afterwards, even if
     * a different view is passed later. When no view is given, a new full-size surface view is
     * added to the layout and fps display is configured; a supplied view is not added here.
     */
    @Override
    public MTCameraLayout createLayout(@Nullable MTSurfaceView msv) {
        if (cameraLayout == null) {
            cameraLayout = createCameraLayout();
            ensureSurfaceView(msv);
            if (cameraLayout != null && msv == null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cameraLayout.addView(surfaceView, layoutParams);
                cameraLayout.setFpsEnabled(fpsEnabled);
            }
        }

        return cameraLayout;
    }

    /**
     * Creates a view from the session context when none is given, or adopts the given one, but
     * only while no view is held yet. The SurfaceCallback and z-order flags are set only on that
     * new or adopted view, and a later call with another instance keeps the first view and just
     * logs.
     */
    public final void ensureSurfaceView(@Nullable MTSurfaceView msv) {
        if (msv == null) {
            if (surfaceView == null) {
                surfaceView = new MTSurfaceView(session.getContext());
                surfaceView.getHolder().addCallback(new SurfaceCallback());
                if (zOrderOnTop) {
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getLogTag(), "init surfaceView ,create a new surfaceView");
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getLogTag(), "init surfaceView in viewCreated");
                }
            }
        } else {
            if (surfaceView == null) {
                surfaceView = msv;
                surfaceView.getHolder().addCallback(new SurfaceCallback());
                if (zOrderOnTop) {
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                }
            } else if (msv != surfaceView) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(getLogTag(), "init surfaceView with a different surfaceView instance");
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getLogTag(), "init surfaceView ,receive a same surfaceView");
                }
            }
        }
    }


    /**
     * Takes the layout from the session and registers it as a pipeline node, which needs
     * camPipeline to be set. A null layout is returned as is; createLayout then adds no view and
     * tries again on its next call.
     */
    public final MTCameraLayout createCameraLayout() {
        MTCameraLayout layout = (MTCameraLayout) session.getCameraLayout();
        if (layout != null) {
            camPipeline.addNode(layout);
            layout.setEnableAutoCorrectPreviewOrientation(autoCorrectOrientation);
        }

        return layout;
    }

    @Override
    public void onRectsChanged(@NonNull RectF textureRect, boolean isRequestUpdateTexture, @NonNull Rect targetRect, boolean isRequestUpdateSurface, @NonNull Rect validRect) {

    }

    /**
     * Called on each surfaceChanged. The new size is first set as the screen size and then passed
     * to the receiver's size-changed hook.
     */
    public final void updateSurfaceSize(int width, int height) {
        setRenderSize(width, height);
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "setIsRequestUpdateSurface true");
        }
        renderer.onScreenSizeChanged(width, height);
    }

    public final void setInputFps(long inputFps) {
        if (cameraLayout != null) {
            cameraLayout.setInputFps(inputFps);
        }
    }

    public final void setOutputFps(long outputFps) {
        if (cameraLayout != null) {
            cameraLayout.setOutputFps(outputFps);
        }
    }

    /**
     * Resets first-frame rendering using the latest validRect from onRectCallback, or an empty
     * rect if none has arrived yet.
     */
    @Override
    public void onReady() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(getLogTag(), "onResetFirstFrame");
        }
        renderer.setFirstFrameRenderStatus(true, new ScreenTextureOutputReceiver.TargetRect(validRect));
    }

    /**
     * Starts empty. onRectCallback updates it in place and compares against it to skip repeats,
     * and onReady reads it.
     */
    public volatile Rect validRect = new Rect();

    /**
     * Gives the view's holder to the screen receiver, either through a render-queue task when the
     * queue is started or by parking it for onSurfaceChanged. In both cases the receiver is added
     * to the engine, and the outside callback hears of the creation afterwards.
     */
    public final void tryNotifySurfaceCreated() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logDebug(getLogTag(), "tryNotifySurfaceCreated invoked");
        }
        // paused is captured before the task is queued, so the task acts on the state at creation
        // time rather than when it runs.
        final boolean wasPaused = paused;
        synchronized (lock) {
            if (taskQueue.isStarted()) {
                taskQueue.accept(new Task("create-surface") {
                    @Override
                    public void execute() {
                        renderer.setSurface(surfaceView.getHolder());
                        engine.addOutputReceiver(renderer);
                        // Only a paused preview with caching on redraws, so the new surface shows
                        // the last cached frame before fresh frames arrive.
                        if (wasPaused && cacheEnabled) {
                            boolean cached = cache.hasCachedFrame();
                            if (CameraLog.isEnabled()) {
                                CameraLog.logVerbose(getLogTag(), "hasCachedFrameData:" + cached);
                            }
                            if (cached) {
                                renderer.drawCachedFrameToScreen(cache.getFramebuffer(), cache.getDrawInfo(), cache.getParams());
                            }
                        }
                    }
                });
            } else {
                // Queue not started: the receiver joins the engine now but only gets its surface
                // later, in onSurfaceChanged.
                pendingHolder = surfaceView.getHolder();
                engine.addOutputReceiver(renderer);
            }
        }
        if (null != surfaceCallback) {
            surfaceCallback.surfaceCreated(surfaceView.getHolder());
        }
    }

    /**
     * The clear runs as a queue task rather than on the caller's thread, and does nothing when
     * caching is off.
     */
    public void clearCache() {
        if (!cacheEnabled) {
            return;
        }
        taskQueue.accept(new Task("clearCacheData") {
            @Override
            public void execute() {
                cache.clearCache();
            }
        });
    }

    /**
     * Only switches drawing to the screen on or off; the receiver stays attached to the engine.
     */
    public void resumeRenderToScreen() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logDebug(getLogTag(), "resumeRenderToScreen");
        }
        renderer.setRenderToScreenEnabled(true);
    }

    public void stopRenderToScreen() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.logDebug(getLogTag(), "stopRenderToScreen");
        }
        renderer.setRenderToScreenEnabled(false);
    }

    /**
     * The texture index is applied as the renderer's rotation.
     */
    @Override
    public void onIndexChanged(int textureIndex) {
        renderer.setRotation(textureIndex);
    }

    public final void setRenderSize(int viewportWidth, int viewportHeight) {
        if (renderer != null) {
            renderer.setScreenSize(viewportWidth, viewportHeight);
        }
    }

    /**
     * The camera rect is forwarded on every call, but the target and display rects only when the
     * valid rect differs from the stored one. For example, a second call with (0,0,1080,1920)
     * queues no task. The target rect is set at once, while the display rect is set on the render
     * queue.
     */
    @Override
    public void onRectCallback(RectF textureRect, final Rect validRect, AspectRatioOption frameSize) {
        renderer.setCameraRect(textureRect);
        if (!this.validRect.equals(validRect)) {
            this.validRect.set(validRect);
            renderer.setTargetRect(validRect);
            taskQueue.accept(new Task("ValidRectOnTextureChange") {
                @Override
                public void execute() {
                    renderer.setDisplayRect(validRect);
                }
            });
        }
    }

    /**
     * Collects the preview options. Session, layout id and engine come through the constructor;
     * the background defaults to black, first-frame handling defaults to on, and the remaining
     * flags default to off.
     */
    public static class Builder {
        public CameraSession session;
        public int layoutId;
        public CameraHubPipeline engine;
        public boolean zOrderOnTop;
        public boolean fpsEnabled = false;
        public boolean autoCorrectOrientation = false;
        public boolean fullScreen = false;
        public int backgroundColor = Color.BLACK;
        public boolean cacheEnabled;
        public boolean inputFpsEnabled;
        public boolean firstFrameEnabled = true;

        public Builder(CameraSession session, int layoutId, CameraHubPipeline engine) {
            this.session = session;
            this.layoutId = layoutId;
            this.engine = engine;
        }

        public Builder setInputFpsEnabled(boolean inputFpsEnabled) {
            this.inputFpsEnabled = inputFpsEnabled;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setFpsEnabled(boolean fpsEnabled) {
            this.fpsEnabled = fpsEnabled;
            return this;
        }

        public Builder setZOrderOnTop(boolean zOrderOnTop) {
            this.zOrderOnTop = zOrderOnTop;
            return this;
        }

        public Builder setFirstFrameEnabled(boolean firstFrameEnabled) {
            this.firstFrameEnabled = firstFrameEnabled;
            return this;
        }

        public RenderPreviewManager build() {
            return new RenderPreviewManager(this);
        }
    }

    /**
     * Registered on the surface view's holder by ensureSurfaceView. Each surface event is
     * forwarded to the manager, and the outside callback is told afterwards.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            if (DebugLog2.isEnabled()) {
                DebugLog2.logDebug(getLogTag(), "surfaceCreated, preview prepare star");
            }

            notifySurfaceCreated();
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
            if (DebugLog2.isEnabled()) {
                DebugLog2.logDebug(getLogTag(), "surfaceChanged,width=" + width + ",height=" + height);
            }
            notifySurfaceChanged(width, height);
            if (null != surfaceCallback) {
                surfaceCallback.surfaceChanged(holder, format, width, height);
            }
        }

        /**
         * Blocks the caller until the surface is released. With the queue started, a task releases
         * the surface and then meets the caller at the two-party barrier, so the holder is not
         * used after this returns; otherwise the surface is released directly. Then pipeline
         * observers are restarted and the receiver is removed from the engine.
         */
        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            final long now = TimeUtil.now();
            if (DebugLog2.isEnabled()) {
                DebugLog2.logDebug(getLogTag(), "[MainLockT] surfaceDestroyed begin pause- surfaceDestroyed cost time:" + TimeUtil.formatElapsed(now - startTime));
            }
            if (taskQueue.isStarted()) {
                // Reset clears any broken state left by an earlier wait, so both parties can meet
                // again.
                barrier.reset();
                taskQueue.accept(new Task("Destroy-surface") {
                    @Override
                    public void execute() {
                        renderer.onDestroySurface(holder, true);
                        try {
                            barrier.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    // If the wait is interrupted or the barrier breaks, the exception is printed
                    // and teardown continues without waiting further.
                    barrier.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (BrokenBarrierException e) {
                    e.printStackTrace();
                }
            } else {
                renderer.onDestroySurface(holder, false);
            }
            notifyRenderersReset();
            engine.removeOutputReceiver(renderer);
            if (null != surfaceCallback) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getLogTag(), "surfaceDestroyed mIsPaused is false, try stopEngine");
                }
                surfaceCallback.surfaceDestroyed(holder);
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getLogTag(), "[MainLock]surfaceDestroyed cost time:" + TimeUtil.formatElapsed(TimeUtil.now() - now));
            }
        }
    }

    /**
     * These private helpers only route listener and callback events to the public methods of the
     * outer instance.
     */
    private void notifyOutputFps(long outputFps) {
        RenderPreviewManager.this.setOutputFps(outputFps);
    }

    private void notifyInputFps(long inputFps) {
        RenderPreviewManager.this.setInputFps(inputFps);
    }

    /**
     * Calls onRestart on every pipeline observer that is a LifecycleListener and skips the rest;
     * camPipeline must be set.
     */
    public final void resetRenderers() {
        ArrayList<CameraFeature> featureList = camPipeline.getObserverList();
        for (int i = 0; i < featureList.size(); i++) {
            if (featureList.get(i) instanceof LifecycleListener) {
                ((LifecycleListener) featureList.get(i)).onRestart();
            }
        }
    }

    private void notifySurfaceChanged(final int width, final int height) {
        RenderPreviewManager.this.updateSurfaceSize(width, height);
    }

    private void notifySurfaceCreated() {
        RenderPreviewManager.this.tryNotifySurfaceCreated();
    }

    private void notifyRenderersReset() {
        RenderPreviewManager.this.resetRenderers();
    }
}
