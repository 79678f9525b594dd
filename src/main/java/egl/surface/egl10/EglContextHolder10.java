/*
 * Mutable holder for an EGL10 context that starts at and resets to EGL_NO_CONTEXT; EglHelper10
 * stores its context here and exposes the holder so another helper can share it, and clear only
 * forgets the handle.
 */
package egl.surface.egl10;

import app.gl.config.ContextBase;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import androidx.annotation.NonNull;

public class EglContextHolder10 extends ContextBase {
    public EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

    public EGLContext getEglContext() {
        return eglContext;
    }

    public boolean isNoContext() {
        return eglContext == EGL10.EGL_NO_CONTEXT;
    }

    public void setEglContext(@NonNull EGLContext sharedEglContext) {
        eglContext = sharedEglContext;
    }

    public void clear() {
        eglContext = EGL10.EGL_NO_CONTEXT;
    }
}
