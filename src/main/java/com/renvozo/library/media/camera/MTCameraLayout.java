/*
 * Keeps the camera preview container's state as plain flags and forwards three kinds of events to
 * one CameraLayoutCallback. These are size changes from onLayout or requestSurfaceLayout, changes
 * of the activity orientation, and touches, which first pass through an MTGestureDetector built on
 * that same callback. A pending layout-changed flag is raised with every size dispatch and cleared
 * by the next isLayoutChanged read. Until setCameraLayoutCallback gets a non-null callback,
 * nothing is forwarded and touches fall back to FrameLayout's own handling.
 */
package com.renvozo.library.media.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renvozo.library.media.camera.util.MTGestureDetector;

import graph.nodes.Node;
import graph.nodes.NodeServer;

/**
 * The camera SDK's preview container: holds the preview surface and a cover shown while the
 * camera opens or switches, and remembers whether its layout changed since the preview was last
 * sized. It joins the camera's node graph, so the pipeline can reach it.
 */
public class MTCameraLayout extends FrameLayout implements Node {

    /**
     * Told of the layout's size changes, the activity orientation and every gesture on the
     * layout, as MTGestureDetector recognises them.
     */
    public interface CameraLayoutCallback {
        /**
         * Each dispatch passes two fresh Rect objects, so a receiver can keep or change them
         * without touching the layout or the other rect.
         */
        void dispatchLayoutChanged(MTCameraLayout layout, Rect layoutRect, Rect previewRect);

        void dispatchGestureEvent(MotionEvent start, MotionEvent event, boolean tap);

        /**
         * Called only when setActivityOrientation receives a value different from the stored one.
         */
        void onOrientationChanged(int orientation);

        boolean onTouchEvent(MotionEvent event);

        boolean onDown(MotionEvent event);

        void onShowPress(MotionEvent event);

        boolean onTap(MotionEvent e, MotionEvent start);

        boolean onDoubleTap(MotionEvent e, MotionEvent start, MotionEvent event);

        boolean onLongPress(MotionEvent event);

        boolean onLongPressUp(MotionEvent event);

        boolean onScroll(MotionEvent e, MotionEvent start, float dx, float dy);

        boolean onMajorScroll(MotionEvent e, MotionEvent start, float dx, float dy);

        boolean onFling(MotionEvent e, MotionEvent start, float velocityX, float velocityY);

        boolean onFlingFromLeftToRight(MotionEvent e, MotionEvent start, float velocityX, float velocityY);

        boolean onFlingFromRightToLeft(MotionEvent e, MotionEvent start, float velocityX, float velocityY);

        boolean onFlingFromBottomToTop(MotionEvent e, MotionEvent start, float velocityX, float velocityY);

        boolean onFlingFromTopToBottom(MotionEvent e, MotionEvent start, float velocityX, float velocityY);

        boolean onMajorFingerDown(MotionEvent event);

        boolean onMajorFingerUp(MotionEvent event);

        boolean onMinorFingerDown(MotionEvent event);

        boolean onMinorFingerUp(MotionEvent event);

        boolean onPinchBegin(MTGestureDetector detector);

        boolean onPinch(MTGestureDetector detector);

        void onPinchEnd(MTGestureDetector detector);

        void onCancel(PointF from, MotionEvent event);
    }

    /**
     * Starts true; the layout only stores it for its callers.
     */
    private boolean animEnabled = true;
    private boolean cameraOpened;
    /**
     * Raised by onLayout on a bounds change and by requestSurfaceLayout; only isLayoutChanged
     * clears it.
     */
    private boolean layoutChanged;
    private boolean coverShown;
    private boolean fpsEnabled;
    private boolean autoCorrectPreviewOrientation;
    private float inputFps;
    private float outputFps;
    /**
     * Starts at 0, so a first setActivityOrientation(0) does not reach the callback.
     */
    private int activityOrientation;
    private CameraLayoutCallback callback;
    /**
     * Rebuilt by every setCameraLayoutCallback, so it always wraps the current callback; it is
     * null while there is none.
     */
    private MTGestureDetector gestureDetector;
    private NodeServer server;

    public MTCameraLayout(Context context) {
        super(context);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is false for a layout pass that keeps the same position and size, so such passes
        // neither raise the flag nor call the callback.
        if (changed) {
            layoutChanged = true;
            dispatchLayoutChanged();
        }
    }

    private void dispatchLayoutChanged() {
        if (callback != null) {
            // The preview fills the layout, so both rects are the layout's own bounds.
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            callback.dispatchLayoutChanged(this, rect, new Rect(rect));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first; when it consumes it, FrameLayout's handling is
        // skipped.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Returning true while a detector exists claims the ACTION_DOWN, which Android requires
        // before it delivers the later moves and ups of that gesture.
        return super.onTouchEvent(event) || gestureDetector != null;
    }

    /** Whether the view point (x, y) lies on this layout, where the preview is shown. */
    public boolean containsPoint(int x, int y) {
        // Width and height are exclusive bounds: on a 1080x1920 layout, (1079, 1919) is inside and
        // (1080, 0) is not.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    public boolean isAnimEnabled() {
        return animEnabled;
    }

    public void setCameraOpened(boolean opened) {
        cameraOpened = opened;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    /** True once after each change of the layout's size. */
    public boolean isLayoutChanged() {
        // Two size changes before one read still give a single true, because the flag is a
        // boolean, not a count.
        boolean changed = layoutChanged;
        layoutChanged = false;
        return changed;
    }

    /**
     * The callback first hears the current size at once; if the requested pass then changes the
     * bounds, onLayout dispatches again with the new size.
     */
    public void requestSurfaceLayout() {
        layoutChanged = true;
        dispatchLayoutChanged();
        requestLayout();
    }

    public void showPreviewCover() {
        coverShown = true;
    }

    public void hidePreviewCover() {
        coverShown = false;
    }

    /** Shows the cover again while the preview restarts, if asked. */
    public void refreshPreviewCover(boolean show) {
        coverShown = show;
    }

    public boolean isPreviewCoverShown() {
        return coverShown;
    }

    public void setFpsEnabled(boolean enabled) {
        fpsEnabled = enabled;
    }

    public void setInputFps(float fps) {
        inputFps = fps;
    }

    public void setOutputFps(float fps) {
        outputFps = fps;
    }

    public void setEnableAutoCorrectPreviewOrientation(boolean enabled) {
        autoCorrectPreviewOrientation = enabled;
    }

    public void setActivityOrientation(int orientation) {
        // Compared before storing, so setting the same orientation twice notifies only once.
        boolean changed = activityOrientation != orientation;
        activityOrientation = orientation;
        if (changed && callback != null) {
            callback.onOrientationChanged(orientation);
        }
    }

    public void setCameraLayoutCallback(CameraLayoutCallback callback) {
        this.callback = callback;
        // A new detector is created even when the same callback is set again, and the previous
        // detector is discarded.
        gestureDetector = callback == null ? null : new MTGestureDetector(getContext(), callback);
    }

    @Override
    public void setServer(NodeServer server) {
        this.server = server;
    }
}
