/*
 * Keeps the EGL10 context that an Egl10Core creates so another core can share it. The field starts
 * at, and is reset to, EGL_NO_CONTEXT, and isContextNull tests for that sentinel rather than for a
 * Java null.
 */
package egl.egl10;

import app.player.media.core.egl.EglHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Holder for EGL10 Context
 */
public class Egl10ContextHolder extends EglHolder {

    /**
     * The EGL10 context
     */
    public EGLContext context;

    public Egl10ContextHolder() {
        super();
        context = EGL10.EGL_NO_CONTEXT;
    }

    public EGLContext getContext() {
        return context;
    }

    public boolean isContextNull() {
        return context == EGL10.EGL_NO_CONTEXT;
    }

    public void setContext(EGLContext context) {
        this.context = context;
    }

    public void resetContext() {
        context = EGL10.EGL_NO_CONTEXT;
    }
}
