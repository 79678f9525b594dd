package app.player.media.core.egl;

/** An EGL display and context (EGL10 or EGL14) and the surfaces made on it. */
public abstract class EglCore {

    public abstract int checkEglError(String msg);

    public abstract EglSurfaceHolder createSurfaceWrapper(Object surface);

    public abstract boolean makeCurrent(EglSurfaceHolder surface);

    public abstract int querySurface(EglSurfaceHolder surface, int attrib);

    public abstract void release();

    public abstract boolean destroySurface(EglSurfaceHolder surface);

    public abstract boolean swapBuffers(EglSurfaceHolder surface);
}
