/*
 * Shows video on a plain SurfaceView by giving the player the view's SurfaceHolder as its display.
 * The holder is tracked through the SurfaceHolder callbacks, so setPlayer and surfaceCreated may
 * come in either order and the later one attaches the display, while surfaceDestroyed detaches it.
 * The size and aspect setters recompute the layout through ScreenUtil with rotation fixed at 0.
 * Rotation and padding requests are only logged as errors.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import media.player.PlayerControl;
import media.player.ui.RenderView;
import media.player.util.DebugLog;
import media.player.util.ScreenUtil;

public class MediaSurfaceView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    public static final String TAG = MediaSurfaceView.class.getSimpleName();
    public SurfaceHolder holder;

    public PlayerControl player;

    public int videoWidth = 0;
    public int videoHeight = 0;
    public int sarWidth = 0;
    public int sarHeight = 0;
    public int layoutMode = 1;
    public int windowWidth = -1;
    public int windowHeight = -1;

    public MediaSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    public MediaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public final void initHolder() {
        getHolder().addCallback(this);
        // The push-buffers type is deprecated and ignored on newer Android versions, where the
        // surface type is set automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.debug(TAG, "---------surfaceCreated :  holder : " + holder + "  --[obj]" + this.hashCode());
        // Remembered so that a player set later can still be given the display, and so that
        // isValid reports whether a surface currently exists.
        this.holder = holder;
        if (player != null && holder != null)
            player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        DebugLog.debug(TAG, "---------surfaceChanged w=" + w + " h" + h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugLog.debug(TAG, "----------surfaceDestroyed");
        // Cleared before the player is detached so that a later setPlayer never receives a
        // destroyed holder.
        this.holder = null;
        if (player != null)
            player.setDisplay(null);
    }

    @Override
    public void setPlayer(PlayerControl player) {
        this.player = player;
        if (player != null) {
            if (holder != null)
                player.setDisplay(holder);
            player.setScreenOnWhilePlaying(true);
        }

        invalidate();
        requestLayout();
    }

    @Override
    public void setLayoutMode(int aspectRatio) {
        this.layoutMode = aspectRatio;
        updateLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int width, int height) {
        sarWidth = width;
        sarHeight = height;
        updateLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        // The degree is discarded; updateLayout always passes 0 as the rotation.
        DebugLog.error("", "SurfaceView doesn't support rotation (" + degree + ")!\n");
    }

    @Override
    public void setWindowSize(int width, int height) {
        DebugLog.error("", "SurfaceView doesn't support video padding!\n");
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
        updateLayout();
    }

    /**
     * Detaches the display from the player but keeps the holder, so isValid still reflects whether
     * the surface exists.
     */
    @Override
    public void release() {
        if (player != null)
            player.setDisplay(null);
        player = null;
    }

    @Override
    public boolean isValid() {
        return holder != null;
    }

    @Override
    public final int getRenderViewType() {
        // plain surface render view
        return 0;
    }

    /**
     * Skipped until both video dimensions are positive or when ScreenUtil returns null; layout
     * params change only when the computed size differs from the current one.
     */
    public final void updateLayout() {
        if (videoWidth > 0 && videoHeight > 0) {
            int[] dimensions = ScreenUtil.computeVideoLayout(getContext(), layoutMode, windowWidth, windowHeight, videoWidth,
                    videoHeight, sarWidth, sarHeight, 0);

            if (dimensions == null)
                return;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && (dimensions[0] != layoutParams.width || dimensions[1] != layoutParams.height)) {
                layoutParams.width = dimensions[0];
                layoutParams.height = dimensions[1];
                setLayoutParams(layoutParams);
            }

            // Sets the buffer to the video's pixel size, and the system scales it to the view's
            // layout size; skipped while no surface exists.
            if (holder != null)
                holder.setFixedSize(videoWidth, videoHeight);
        }
    }
}
