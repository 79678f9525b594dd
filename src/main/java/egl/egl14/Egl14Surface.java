/*
 * Wraps one EGL14 window surface for the EglSurfaceHolder API used by Egl14Core. The no-argument
 * form starts at EGL_NO_SURFACE, and isSurfaceNull and resetSurface test and restore that sentinel
 * rather than Java null.
 */
package egl.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

import app.player.media.core.egl.EglSurfaceHolder;

@TargetApi(17)
public class Egl14Surface extends EglSurfaceHolder {

    /** Surface holder */
    public EGLSurface surface;

    public Egl14Surface() {
        super();
        this.surface = EGL14.EGL_NO_SURFACE;
    }

    public Egl14Surface(EGLSurface surface) {
        this.surface = surface;
    }

    @Override
    public boolean isSurfaceNull() {
        return this.surface == EGL14.EGL_NO_SURFACE;
    }

    @Override
    public void resetSurface() {
        this.surface = EGL14.EGL_NO_SURFACE;
    }

    public EGLSurface getSurface() {
        return this.surface;
    }
}
