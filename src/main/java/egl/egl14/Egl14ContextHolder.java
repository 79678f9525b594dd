/*
 * Holds the android.opengl EGL14 context created by Egl14Core so another core can share it. It
 * starts at, and resets to, EGL_NO_CONTEXT, and isContextNull compares against that sentinel, not
 * Java null. TargetApi 17 matches the API level where EGL14 is available.
 */
package egl.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;

import app.player.media.core.egl.EglHolder;

/**
 * Holder for EGL14 Context
 */
@TargetApi(17)
public class Egl14ContextHolder extends EglHolder {

    /** The EGL14 context */
    public EGLContext context;

    public Egl14ContextHolder() {
        super();
        this.context = EGL14.EGL_NO_CONTEXT;
    }

    public EGLContext getContext() {
        return context;
    }

    public boolean isContextNull() {
        return this.context == EGL14.EGL_NO_CONTEXT;
    }

    public void setContext(EGLContext context) {
        this.context = context;
    }

    public void resetContext() {
        this.context = EGL14.EGL_NO_CONTEXT;
    }

}
