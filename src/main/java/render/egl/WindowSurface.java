package render.egl;

import android.opengl.EGL14;

import app.gl.config.EglFactory;
import app.gl.config.ManagedSurface;

/**
 * An EGL window surface on the engine's EGL core, for a Surface or SurfaceTexture that shows or
 * takes frames (the preview view, an ImageReader). releaseSurface: release() also releases the
 * native Surface when it is an android.view.Surface.
 */
public class WindowSurface extends ManagedSurface {

    public final Object nativeWindow;
    public final boolean releaseSurface;

    public WindowSurface(EglFactory eglCore, Object nativeWindow, boolean releaseSurface) {
        super(eglCore);
        this.nativeWindow = nativeWindow;
        this.releaseSurface = releaseSurface;
        this.surface = eglCore.createWindowSurface(nativeWindow);
    }

    public boolean swapBuffers() {
        return factory.swapBuffers(surface);
    }

    public boolean setPresentationTime(long nsecs) {
        return factory.setPresentationTime(surface, nsecs);
    }

    public int getWidth() {
        return factory.querySurface(surface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return factory.querySurface(surface, EGL14.EGL_HEIGHT);
    }

    public void release() {
        destroy();
        if (releaseSurface && nativeWindow instanceof android.view.Surface) {
            ((android.view.Surface) nativeWindow).release();
        }
    }
}
