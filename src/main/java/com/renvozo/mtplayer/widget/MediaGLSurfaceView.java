/*
 * Presents decoded video through OpenGL ES 2.0: a SurfaceTexture bound to a texture from
 * FrameRenderer receives the player's frames through a Surface, and each frame-available callback
 * asks the GL thread to redraw. The fields for video size, rotation, flip and padding are written
 * by the RenderView setters and read by onDrawFrame on the render thread just before each draw.
 * The size-related setters also recompute the view's layout params through ScreenUtil. setPlayer
 * and onSurfaceReady may arrive in either order, and whichever comes second hands the Surface to
 * the player.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;

import media.player.PlayerControl;
import media.player.core.render.FrameRenderer;
import media.player.ui.RenderView;
import media.player.util.DebugLog;
import media.player.util.ScreenUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaGLSurfaceView extends GLSurfaceView implements RenderView {
    public static final String TAG = MediaGLSurfaceView.class.getSimpleName();

    /**
     * Volatile because onSurfaceReady writes surface on the GL thread, while setPlayer and release
     * touch player and surface on the caller's thread.
     */
    public volatile PlayerControl player;

    public volatile Surface surface;
    public SurfaceRenderer renderer;

    public int videoWidth = 0;
    public int videoHeight = 0;
    public int sarWidth  = 0;
    public int sarHeight = 0;
    public int layoutMode  = 1;
    public int windowWidth = -1;
    public int windowHeight= -1;
    public int rotation    = 0;
    public boolean flipX   = false;
    public boolean flipY   = false;
    public int paddingWidth    = 0;
    public int paddingHeight   = 0;

    public MediaGLSurfaceView(Context context) {
        super(context);
        initRenderer(null);
    }

    public MediaGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(null);
    }

    /**
     * Both constructors call this; GLSurfaceView accepts setRenderer only once per view, so a
     * second call after construction would throw.
     */
    public final void initRenderer(FrameRenderer frameRenderer) {
        // Must precede setRenderer, since the EGL context version is fixed when the render thread
        // is started.
        setEGLContextClientVersion(2);
        if (frameRenderer == null)
            frameRenderer = new FrameRenderer();
        renderer = new SurfaceRenderer(frameRenderer);
        setRenderer(renderer);
        // Set after setRenderer because it needs the render thread; frames are then drawn only
        // when requestRender is called, here from onFrameAvailable.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Owns the SurfaceTexture and its GL texture and forwards each frame, with the view's
     * geometry, to FrameRenderer; all its callbacks except onFrameAvailable run on the GL thread.
     */
    public class SurfaceRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        public SurfaceTexture surfaceTexture;
        public int textureId;
        public float[] transformMatrix = new float[16];
        public FrameRenderer frameRenderer;

        public SurfaceRenderer(FrameRenderer renderer) {
            this.frameRenderer = renderer;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A negative id aborts setup and keeps the previous surfaceTexture, which may still be
            // null; onDrawFrame then skips drawing.
            textureId = frameRenderer.initTexture(-1, getContext());
            if (textureId < 0) {
                return;
            }
            // onSurfaceCreated runs again when the EGL context is recreated; the new Surface
            // reaches the player before the old Surface and texture are released, so the player
            // never holds a released Surface.
            SurfaceTexture oldTexture = surfaceTexture;
            Surface oldSurface = surface;
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            applySurface(MediaGLSurfaceView.this, new Surface(surfaceTexture));
            if (oldSurface != null)
                oldSurface.release();
            if (oldTexture != null)
                oldTexture.release();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            frameRenderer.setViewportSize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (surfaceTexture == null) {
                return;
            }
            synchronized (this) {
                // updateTexImage latches the newest frame into the texture, and the transform
                // matrix read next belongs to that frame, so the two calls must stay in this
                // order.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                frameRenderer.setTransformMatrix(transformMatrix);
            }
            // Geometry is read from the view at draw time, so a setter change shows on the next
            // drawn frame; the setters themselves never call requestRender.
            frameRenderer.setVideoSize(getVideoWidth(MediaGLSurfaceView.this), getVideoHeight(MediaGLSurfaceView.this));
            frameRenderer.setRotation(getVideoRotation(MediaGLSurfaceView.this));
            frameRenderer.setFlip(isFlipX(MediaGLSurfaceView.this), isFlipY(MediaGLSurfaceView.this));
            frameRenderer.setPadding(getPaddingWidth(MediaGLSurfaceView.this), getPaddingHeight(MediaGLSurfaceView.this));
            frameRenderer.draw();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Called on an arbitrary thread; requestRender only marks the view dirty, so the draw
            // happens later on the GL thread.
            requestRender();
        }
    }

    /**
     * Static entry point that lets the inner renderer publish a new Surface through the view.
     */
    public static void applySurface(MediaGLSurfaceView view, Surface surface) {
        view.onSurfaceReady(surface);
    }

    /**
     * Runs on the GL thread from onSurfaceCreated; if no player is set yet, the stored surface is
     * handed over later by setPlayer.
     */
    public final void onSurfaceReady(Surface surface) {
        DebugLog.debug(TAG, "----------glSurfaceReady");
        this.surface = surface;
        if (player != null)
            player.setSurface(surface);
    }

    @Override
    public void setPlayer(PlayerControl player) {
        this.player = player;
        if (player != null) {
            if (surface != null)
                player.setSurface(surface);
            player.setScreenOnWhilePlaying(true, getHolder());
        }

        invalidate();
        requestLayout();
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        updateLayoutSize();
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        updateLayoutSize();
    }

    @Override
    public void setVideoSampleAspectRatio(int sarWidth, int sarHeight) {
        this.sarWidth  = sarWidth;
        this.sarHeight = sarHeight;
        updateLayoutSize();
    }

    @Override
    public void setVideoRotation(int degree) {
        this.rotation = degree;
        updateLayoutSize();
    }

    public void setLutImage(Bitmap bitmap) {
        renderer.frameRenderer.setLutImage(bitmap);
    }

    /**
     * Stores the values only as padding for FrameRenderer on the next draw; the layout is not
     * recomputed.
     */
    @Override
    public void setWindowSize(int width, int height) {
        this.paddingWidth = width;
        this.paddingHeight = height;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
        updateLayoutSize();
    }

    /**
     * Detaches the player but keeps the Surface and texture alive, so isValid stays true and a
     * later setPlayer can reattach the same Surface.
     */
    @Override
    public void release() {
        if (player != null)
            player.setSurface(null);
        player = null;
    }

    @Override
    public boolean isValid() {
        return surface != null;
    }

    @Override
    public final int getRenderViewType() {
        // GL surface render view
        return 2;
    }

    /**
     * Does nothing until both video dimensions are positive or when ScreenUtil returns null;
     * layout params are reassigned only when the size differs, which avoids a redundant layout
     * pass.
     */
    public final void updateLayoutSize() {
        if (videoWidth > 0 && videoHeight > 0) {
            final int videoRotation = rotation;
            int[] dimensions = ScreenUtil.computeVideoLayout(getContext(), layoutMode, windowWidth, windowHeight,
                    videoWidth, videoHeight, sarWidth, sarHeight, videoRotation);
            if (dimensions == null)
                return;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && (dimensions[0] != layoutParams.width || dimensions[1] != layoutParams.height)) {
                layoutParams.width = dimensions[0];
                layoutParams.height = dimensions[1];
                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Static accessors that onDrawFrame uses to read the view's fields from inside the inner
     * renderer.
     */
    public static int getVideoWidth(MediaGLSurfaceView view) {
        return view.videoWidth;
    }

    public static int getVideoHeight(MediaGLSurfaceView view) {
        return view.videoHeight;
    }

    public static int getVideoRotation(MediaGLSurfaceView view) {
        return view.rotation;
    }

    public static boolean isFlipX(MediaGLSurfaceView view) {
        return view.flipX;
    }

    public static boolean isFlipY(MediaGLSurfaceView view) {
        return view.flipY;
    }

    public static int getPaddingWidth(MediaGLSurfaceView view) {
        return view.paddingWidth;
    }

    public static int getPaddingHeight(MediaGLSurfaceView view) {
        return view.paddingHeight;
    }
}
