package com.renvozo.library.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import graph.nodes.Node;
import graph.nodes.NodeServer;

/**
 * The camera SDK's preview container: holds the preview surface and a cover shown while the
 * camera opens or switches, and remembers whether its layout changed since the preview was last
 * sized. It joins the camera's node graph, so the pipeline can reach it.
 */
public class MTCameraLayout extends FrameLayout implements Node {

    /** Told when the layout asks for the preview surface to be laid out again. */
    public interface CameraLayoutCallback {
        void onSurfaceLayoutRequested(MTCameraLayout layout);
    }

    private boolean animEnabled = true;
    private boolean cameraOpened;
    private boolean layoutChanged;
    private boolean coverShown;
    private boolean fpsEnabled;
    private boolean autoCorrectPreviewOrientation;
    private float inputFps;
    private float outputFps;
    private int activityOrientation;
    private CameraLayoutCallback callback;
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
        if (changed) {
            layoutChanged = true;
        }
    }

    /** Whether the view point (x, y) lies on this layout, where the preview is shown. */
    public boolean A0(int x, int y) {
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
        boolean changed = layoutChanged;
        layoutChanged = false;
        return changed;
    }

    public void requestSurfaceLayout() {
        layoutChanged = true;
        if (callback != null) {
            callback.onSurfaceLayoutRequested(this);
        }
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
        activityOrientation = orientation;
    }

    public void setCameraLayoutCallback(CameraLayoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setServer(NodeServer server) {
        this.server = server;
    }
}
