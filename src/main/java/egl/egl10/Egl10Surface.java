/*
 * Wraps one EGL10 window surface for the EglSurfaceHolder API. The no-argument form starts at
 * EGL_NO_SURFACE, and isSurfaceNull and resetSurface test and restore that sentinel, so a wrapper
 * holding a Java null still reports non-null.
 */
package egl.egl10;

import app.player.media.core.egl.EglSurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class Egl10Surface extends EglSurfaceHolder {

    /**
     * Surface
     */
    public EGLSurface surface;

    public Egl10Surface() {
        super();
        surface = EGL10.EGL_NO_SURFACE;
    }

    public Egl10Surface(EGLSurface surface) {
        this.surface = surface;
    }

    @Override
    public boolean isSurfaceNull() {
        return surface == EGL10.EGL_NO_SURFACE;
    }

    @Override
    public void resetSurface() {
        surface = EGL10.EGL_NO_SURFACE;
    }

    public EGLSurface getSurface() {
        return surface;
    }


}
