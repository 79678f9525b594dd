/*
 * Plays video through an OpenGL ES 2 pass so that a lookup-table colour filter is applied before
 * frames reach the screen. When the view's surface appears, a GLRenderThread wraps that surface in
 * an EGL window surface. It also creates a second SurfaceTexture on a renderer texture and hands
 * it to the caller's listener as the target for decoded frames. Each new frame sets a flag, and
 * the thread's loop consumes that flag about every 16 ms, drawing through FrameRenderer and
 * swapping buffers. The filter image and strength are stored on the view and re-applied to every
 * new thread, and setting either one also flags a redraw.
 */
package com.renvozo.meipaimv.mediaplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import app.player.system.PlayerLog;

import media.player.core.render.FrameRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLVideoTextureView extends VideoTextureView {
    /**
     * Current render thread. It is replaced on every surface-available callback and set to null on
     * destroy, after the old thread has been told to stop.
     */
    public GLRenderThread renderThread;
    /**
     * Kept on the view so that a thread created later receives the same table.
     */
    public Bitmap lutImage;
    public float lutPercent = 1.0f;

    public GLVideoTextureView(Context context) {
        this(context, null);
    }

    public GLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param lutImage 滤镜的查找表图片
     */
    public void setLutImage(Bitmap lutImage) {
        this.lutImage = lutImage;
        // Without a live thread the value is only stored, and onSurfaceTextureAvailable applies it
        // later. Setting frameAvailable makes the next loop pass redraw even when no new video
        // frame has arrived.
        if (renderThread != null) {
            renderThread.renderer.setLutImage(lutImage);
            renderThread.frameAvailable.set(true);
        }
    }

    /**
     * @param lutPercent 滤镜强度
     */
    public void setLutPercent(float lutPercent) {
        this.lutPercent = lutPercent;
        // Same pattern as setLutImage: forward the value to the running renderer and flag a redraw
        // so the new strength shows without waiting for a video frame.
        if (renderThread != null) {
            renderThread.renderer.setLutPercent(lutPercent);
            renderThread.frameAvailable.set(true);
        }
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        // A null listener is removed directly instead of being wrapped.
        if (listener == null) {
            super.setSurfaceTextureListener(null);
            return;
        }

        // This wrapper is handed to VideoTextureView's own setSurfaceTextureListener, which wraps
        // it again, so that class still tracks surface availability and rescales around these
        // callbacks.
        super.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
                // The previous thread is only asked to stop and releases its own EGL state when
                // its loop exits, so two threads can run side by side for a short time.
                if (renderThread != null) {
                    renderThread.stopRequested.set(true);
                    renderThread = null;
                }
                // The view's SurfaceTexture becomes the thread's output. The size is set before
                // start so the first viewport already matches the view.
                renderThread = new GLRenderThread(surfaceTexture, listener);
                renderThread.setViewSize(width, height);
                renderThread.start();
                // The stored filter settings are copied into the new renderer, so a filter chosen
                // before the surface existed still applies.
                renderThread.renderer.setLutImage(lutImage);
                renderThread.renderer.setLutPercent(lutPercent);
                // The caller first receives the view's own SurfaceTexture here. The render thread
                // later posts a second call with its internal SurfaceTexture once that texture
                // exists.
                listener.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (renderThread != null) {
                    renderThread.stopRequested.set(true);
                    renderThread = null;
                }
                // The caller's return value is passed back unchanged, so the caller still decides
                // whether TextureView releases the surface.
                return listener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
                // The new size also becomes the renderer's viewport through setViewSize.
                if (renderThread != null) {
                    renderThread.setViewSize(width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                listener.onSurfaceTextureUpdated(surface);
            }
        });
    }

    public class GLRenderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {

        /**
         * Checked once per loop pass. Setting it ends the loop, after which run releases EGL.
         */
        public AtomicBoolean stopRequested = new AtomicBoolean(false);
        /**
         * 4x4 texture transform, filled from the internal SurfaceTexture for each frame that is
         * consumed.
         */
        public float[] transformMatrix = new float[16];
        public EGL10 egl;
        public EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
        public EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
        public EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
        /**
         * Set by onFrameAvailable and by filter changes on the view, and cleared when updateFrame
         * consumes it.
         */
        public AtomicBoolean frameAvailable = new AtomicBoolean(false);
        /**
         * The view's SurfaceTexture, used as the EGL window surface that is drawn to and swapped.
         */
        public SurfaceTexture sourceTexture;
        public int width;
        public int height;
        public FrameRenderer renderer;
        /**
         * Internal SurfaceTexture on the renderer's texture that receives video frames. It is null
         * until initTexture creates it.
         */
        public SurfaceTexture surfaceTexture;
        public TextureView.SurfaceTextureListener surfaceListener;

        public GLRenderThread(SurfaceTexture sourceTexture, TextureView.SurfaceTextureListener surfaceListener) {
            this.sourceTexture = sourceTexture;
            this.renderer = new FrameRenderer();
            this.surfaceListener = surfaceListener;
        }

        /**
         * Clearing the flag first makes updateFrame return false for any pending frame. The
         * renderer is released before the context is unbound, and only then are the context and
         * surface destroyed and the display terminated.
         */
        public final void releaseEgl() {
            frameAvailable.set(false);
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            renderer.release();
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglTerminate(eglDisplay);
            eglContext = EGL10.EGL_NO_CONTEXT;
            eglSurface = EGL10.EGL_NO_SURFACE;
        }

        /**
         * Failures at the display, initialize, config or make-current steps throw, and the
         * exception escapes run because run calls this outside the loop's try. A failed context or
         * window surface, a released source texture, or a null source instead sets stopRequested
         * and returns, so the loop never runs but releaseEgl still does.
         */
        public final void initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY)
                throw new RuntimeException("eglGetdisplay failed : " + GLUtils
                        .getEGLErrorString(egl.eglGetError()));
            int[] version = new int[2];
            if (!egl.eglInitialize(eglDisplay, version)) {
                throw new RuntimeException("eglInitialize failed : " + GLUtils
                        .getEGLErrorString(egl.eglGetError()));
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] configNum = new int[1];
            // Requests an 8-bit RGBA config usable for OpenGL ES 2 window surfaces, and only the
            // first match is kept.
            int[] configSpec = new int[]{
                    EGL10.EGL_BUFFER_SIZE, 32,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL10.EGL_NONE
            };
            if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configNum)) {
                throw new RuntimeException("eglChooseConfig failed : " + GLUtils
                        .getEGLErrorString(egl.eglGetError()));
            }
            int[] attrs = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            eglContext = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, attrs);
            if (eglContext == EGL10.EGL_NO_CONTEXT) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.errorTagged("GLVideoTextureView", "eglCreateContext failed : " + GLUtils
                            .getEGLErrorString(egl.eglGetError()));
                }
                stopRequested.set(true);
                return;
            }

            if (sourceTexture != null) {
                // SurfaceTexture.isReleased exists only from API 26, hence the version check. On
                // older versions a released texture is not detected at this point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sourceTexture.isReleased()) {
                    stopRequested.set(true);
                    return;
                }
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], sourceTexture, null);
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    int error = egl.eglGetError();
                    if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.errorTagged("GLVideoTextureView", "eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
                        }
                    }
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.errorTagged("GLVideoTextureView", "eglCreateWindowSurface failed : " + GLUtils
                                .getEGLErrorString(egl.eglGetError()));
                    }
                    stopRequested.set(true);
                    return;
                }
                // Binding the context to this thread is what lets the later GL calls in
                // initTexture and the loop work.
                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    throw new RuntimeException("eglMakeCurrent failed : " + GLUtils
                            .getEGLErrorString(egl.eglGetError()));
                }
            } else {
                stopRequested.set(true);
            }
        }

        public final void initTexture() {
            // A negative id leaves surfaceTexture null, so updateFrame always returns false and
            // the loop only sleeps until it is stopped.
            int textureId = renderer.initTexture(-1, getContext());
            if (textureId < 0) {
                return;
            }
            surfaceTexture = new SurfaceTexture(textureId);
            if (!stopRequested.get()) {
                // post runs on the view's UI thread, so the caller receives the internal
                // SurfaceTexture there. The call is skipped if EGL setup has already requested a
                // stop.
                post(new Runnable() {
                    @Override
                    public void run() {
                        surfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
                    }
                });
            }
            surfaceTexture.setOnFrameAvailableListener(this);
        }

        public boolean updateFrame() {
            if (surfaceTexture != null) {
                // Locking on this thread object pairs with onFrameAvailable, so checking and
                // clearing the flag cannot interleave with a new frame being flagged. Drawing
                // happens after the lock is released.
                synchronized (this) {
                    if (!frameAvailable.get() || stopRequested.get()) {
                        return false;
                    }
                    // Latches the newest frame into the texture. The transform is read after this
                    // call because it describes the frame that was just latched.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(transformMatrix);
                    renderer.setTransformMatrix(transformMatrix);
                    frameAvailable.set(false);
                }
                renderer.draw();
                // True tells run to swap buffers, and false means nothing new was drawn.
                return true;
            }
            return false;
        }

        /**
         * Called from the UI thread while the loop may be running, and the renderer's viewport
         * changes at once.
         */
        public void setViewSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (renderer != null) {
                renderer.setViewportSize(width, height);
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Only marks that a frame is waiting. The texture update itself happens on the render
            // thread in updateFrame.
            synchronized (this) {
                frameAvailable.set(true);
            }
        }

        @Override
        public void run() {
            // EGL must be current before initTexture, because the renderer creates its GL texture
            // on this thread's context.
            initEgl();
            initTexture();
            while (!stopRequested.get()) {
                try {
                    long startTime = System.currentTimeMillis();
                    if (updateFrame()) {
                        egl.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                    // Aims for about 16 ms per pass. A pass that took 5 ms sleeps for 11 ms, while
                    // one that took 20 ms gives -4 and does not sleep.
                    long frameTime = 16 - (System.currentTimeMillis() - startTime);
                    if (frameTime > 0) {
                        try {
                            Thread.sleep(frameTime);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    }
                } catch (Exception e) {
                    // Any exception during a pass stops the loop, and EGL is still released after
                    // it.
                    stopRequested.set(true);
                }
            }
            releaseEgl();
        }
    }
}
