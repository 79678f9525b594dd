/*
 * Holds one EGL10 surface handle for EglHelper10, using EGL_NO_SURFACE as the empty state; clear
 * drops the reference without destroying the surface, and isNoSurface lets ManagedSurface allow a
 * new createSurface.
 */
package egl.surface.egl10;

import app.gl.config.RenderSurface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class EglSurface10 extends RenderSurface {
    public EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    @Override
    public boolean isNoSurface() {
        return eglSurface == EGL10.EGL_NO_SURFACE;
    }

    @Override
    public void clear() {
        eglSurface = EGL10.EGL_NO_SURFACE;
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    public EglSurface10() {
    }

    public EglSurface10(EGLSurface eglSurface) {
        this.eglSurface = eglSurface;
    }
}
