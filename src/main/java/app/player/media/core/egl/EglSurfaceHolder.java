package app.player.media.core.egl;

/** Holds one EGL surface of a version of EGL (EGL10 or EGL14). */
public abstract class EglSurfaceHolder {

    public abstract boolean isSurfaceNull();

    public abstract void resetSurface();
}
