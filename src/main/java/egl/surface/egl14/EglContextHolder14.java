/*
 * Mutable holder for an EGL14 context that starts at and resets to EGL_NO_CONTEXT; EglHelper14
 * keeps its context here and hands the holder out for sharing, and clear never destroys the
 * context.
 */
package egl.surface.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;

import app.gl.config.ContextBase;

@TargetApi(17)
public class EglContextHolder14 extends ContextBase {
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    public EGLContext getEglContext() {
        return eglContext;
    }

    public boolean isNoContext() {
        return eglContext == EGL14.EGL_NO_CONTEXT;
    }

    public void setEglContext(EGLContext sharedEglContext) {
        eglContext = sharedEglContext;
    }

    public void clear() {
        eglContext = EGL14.EGL_NO_CONTEXT;
    }
}
