/*
 * Drives the preview side of a still-image source inside a render node graph. It holds the current
 * PreviewParams and forwards surface size, layout size and index changes to a FrameDispatcher.
 * When the dispatcher reports new valid rectangles through PreviewCallback, they go out to the
 * graph's RectChangeListener or RectCallbackListener observers, but only while preview is enabled.
 * Layout work, such as hiding or refreshing the preview cover and requesting a surface layout,
 * runs through MainThread2. Instances come from Builder, which registers each new manager as a
 * node on the server it was given.
 */
package app.image.source;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.annotation.AnyThread;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.common.AspectRatioGroup;

import app.camera.dispatch.FrameDispatcher;
import camera.params.AspectRatioOption;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import app.camera.util2.CameraLog;
import app.camera.util2.MainThread2;
import app.camera.util2.MethodTimeUtils;
import app.state.AppState;
import graph.nodes.Node;
import graph.nodes.NodeServer;
import media.camera.listener.DurationListener;
import media.camera.listener.IndexListener;
import media.camera.listener.IntPairListener;
import media.camera.listener.LayoutListener;
import media.camera.listener.RectCallbackListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.TimestampListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import preview.ratio.AspectRatio;
import render.util.Clock;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageCameraManager implements Node, TimestampListener, LayoutListener, IndexListener, IntPairListener {

    public NodeServer renderBinder;
    public PreviewParams previewParams;
    public boolean previewEnabled;
    public MTCameraLayout layout;
    public FrameDispatcher frameDispatcher;

    /**
     * Cleared by updatePreviewParams whenever that call reports no change.
     */
    public final AtomicBoolean paramsDirty = new AtomicBoolean(false);

    public ImageCameraManager(Builder builder) {
        // Starts from params built with the automatic aspect ratio, so updatePreviewParams always
        // has an object to compare against.
        previewParams = new PreviewParams(AspectRatio.autoRatio);

        renderBinder = builder.renderBinder;
        // The dispatcher reports rect changes through PreviewCallback, an inner class that calls
        // back into this manager's dispatch methods.
        frameDispatcher = new FrameDispatcher(new PreviewCallback());
    }

    public void setPreviewEnabled(boolean enabled) {
        this.previewEnabled = enabled;
    }

    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
        // Kept for the cover and surface-layout tasks, which skip their work while it is still
        // null.
        this.layout = layout;
    }

    public void restartPreview() {
        // Restarting only takes the first-frame path, which hides the preview cover; no params or
        // sizes are reset.
        onFirstFrameAvailable();
    }

    @Override
    public void setServer(NodeServer server) {
        this.renderBinder = server;
    }

    @Override
    public void onTimestamp(long timestamp) {
        // Every observer that implements DurationListener is told the duration is 0.
        ArrayList<CameraFeature> list = renderBinder.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof DurationListener) {
                ((DurationListener) list.get(i)).onDurationChanged(0L);
            }
        }

        // The surface size comes from the display metrics, for example 1080 by 2340 on a portrait
        // screen of that resolution, not from a measured view.
        DisplayMetrics dm = AppState.getInstance().getContext().getResources().getDisplayMetrics();
        int previewWidth = dm.widthPixels;
        int previewHeight = dm.heightPixels;

        frameDispatcher.updateSurfaceSize(previewWidth, previewHeight);
    }

    public static class Builder {
        public NodeServer renderBinder;

        public Builder setRenderBinder(NodeServer binder) {
            this.renderBinder = binder;
            return this;
        }

        public ImageCameraManager build() {
            ImageCameraManager manager = new ImageCameraManager(this);
            // The manager is added as a node of the binder; setRenderBinder must have been called
            // first, or this line throws NullPointerException.
            this.renderBinder.addNode(manager);
            return manager;
        }
    }

    public class PreviewCallback implements FrameDispatcher.Listener {

        @Override
        public void onValidRectChange(RectF validRect, boolean mirrorX, Rect margins, boolean mirrorTexCoords, Rect cropRect) {
            dispatchValidRectChange(validRect, mirrorX, margins, mirrorTexCoords, cropRect);
        }

        @Override
        public void onValidRectOnTextureChange(RectF correctRect, Rect correctSize, AspectRatioOption cropRect) {
            dispatchValidRectOnTextureChange(correctRect, correctSize, cropRect);
        }
    }

    public final void onFirstFrameAvailable() {

        // Cancel showing placeholder image.
        scheduleHidePreviewCover();
    }

    public final void scheduleHidePreviewCover() {
        // Hiding goes through runOnThread, so it can be requested from any thread.
        runOnThread(new Runnable() {
            @Override
            public void run() {
                hidePreviewCover();
            }
        });
    }

    public void hidePreviewCover() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTImageManager", "onHidePreviewCover() called");
        }
        // The field is read once into a local, so the null check and the call use the same
        // reference even if the field changes in between.
        MTCameraLayout layout = this.layout;
        if (layout != null) {
            layout.hidePreviewCover();
        }
    }

    @AnyThread
    public final void runOnThread(Runnable runnable) {
        MainThread2.runNowOrPost(runnable);
    }

    public boolean applyPreviewParams(PreviewParams params) {
        // For AspectRatioGroup.fullScreen, all four margins on the caller's params object are reset to 0 in
        // place before comparing.
        if (params != null && params.aspectRatio == AspectRatioGroup.fullScreen) {
            // make sure preview margins zero
            if (params.previewMarginTop != 0) {
                params.previewMarginTop = 0;
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("MTImageManager", "Rest preview margin top 0.");
                }
            }
            if (params.previewMarginBottom != 0) {
                params.previewMarginBottom = 0;
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("MTImageManager", "Rest preview margin bottom 0.");
                }
            }
            if (params.previewMarginLeft != 0) {
                params.previewMarginLeft = 0;
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("MTImageManager", "Rest preview margin left 0.");
                }
            }
            if (params.previewMarginRight != 0) {
                params.previewMarginRight = 0;
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("MTImageManager", "Rest preview margin right 0.");
                }
            }
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTImageManager", "Set preview params: " + params);
        }

        // The result tells the caller whether the params were taken as a change.
        return updatePreviewParams(params);
    }

    public final boolean updatePreviewParams(PreviewParams params) {
        // Equal params keep the current object; a different non-null object replaces it by
        // reference, so later edits to the caller's object are seen here.
        if (params != null && !previewParams.equals(params)) {
            previewParams = params;
            return true;
        }
        // Reached for null or unchanged params.
        paramsDirty.set(false);
        return false;
    }

    public final void onSurfaceSize(int width, int height) {
        // Height is passed as the first PreviewSize argument and width as the second.
        frameDispatcher.setPreviewSize(new PreviewSize(height, width));
        // Cover and surface layout are refreshed only when the dispatcher's applyPreviewParams
        // returns true for the current params.
        if (frameDispatcher.applyPreviewParams(previewParams)) {
            updateCoverView();
            updateSurfaceViewLayout();
        }
    }

    public final void updateCoverView() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTCameraImpl", "updateCoverView is called and waite to run");
        }
        runOnThread(new Runnable() {
            @Override
            public void run() {
                // The layout is read when the task runs, not when it is posted, so a layout set in
                // between is used.
                if (getLayout(ImageCameraManager.this) != null) {
                    getLayout(ImageCameraManager.this).refreshPreviewCover(true);
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTCameraImpl", "updateCoverView is already run");
                    }
                }
            }
        });
    }

    public final void updateSurfaceViewLayout() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("MTImageManager", "updateSurfaceViewLayout is called and waite to run");
        }
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (getLayout(ImageCameraManager.this) != null) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTImageManager", "Update surface rect.");
                    }
                    getLayout(ImageCameraManager.this).requestSurfaceLayout();
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("MTImageManager", "updateSurfaceViewLayout is already run");
                    }
                }
            }
        });
    }

    private static MTCameraLayout getLayout(ImageCameraManager manager) {
        return manager.layout;
    }

    public final void dispatchValidRectChange(RectF validRect, boolean mirrorX, Rect margins, boolean mirrorTexCoords, Rect cropSize) {
        // With preview disabled, rect changes are dropped without notifying any observer.
        if (!previewEnabled) {
            return;
        }
        ArrayList<CameraFeature> list = renderBinder.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof RectChangeListener) {
                long start = 0;
                // Timing happens only when MethodTimeUtils is enabled; otherwise start stays 0 and
                // logIfSlow is not called.
                if (MethodTimeUtils.isEnabled()) {
                    start = Clock.now();
                }

                ((RectChangeListener)list.get(i)).onRectsChanged(validRect, mirrorX, margins, mirrorTexCoords, cropSize);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(list.get(i), "onValidRectChange", start);
                }
            }
        }
    }

    public final void dispatchValidRectOnTextureChange(RectF correctRect, Rect correctSize, AspectRatioOption cropRect) {
        // Same gating and timing as dispatchValidRectChange, but for RectCallbackListener
        // observers.
        if (!previewEnabled) {
            return;
        }
        ArrayList<CameraFeature> list = renderBinder.getObserverList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof RectCallbackListener) {
                long start = 0;
                if (MethodTimeUtils.isEnabled()) {
                    start = Clock.now();
                }

                ((RectCallbackListener)list.get(i)).onRectCallback(correctRect, correctSize, cropRect);
                if (MethodTimeUtils.isEnabled()) {
                    MethodTimeUtils.logIfSlow(list.get(i), "onValidRectOnTextureChange", start);
                }
            }
        }
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect oldRect, Rect newRect) {
        // Only the new rect's width and height are passed on; its position and the old rect are
        // ignored.
        frameDispatcher.updateSurfaceSize(newRect.width(), newRect.height());
    }

    @Override
    public void onIntPair(int w, int h) {
       // The pair is taken as width then height before onSurfaceSize swaps them into PreviewSize.
       onSurfaceSize(w, h);
    }

    @Override
    public void onIndexChanged(int indexChanged) {
        frameDispatcher.updateIndex(indexChanged);
    }
}
