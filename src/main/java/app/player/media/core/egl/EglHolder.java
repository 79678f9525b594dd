package app.player.media.core.egl;

/** Holds one EGL context of a version of EGL (EGL10 or EGL14); a core shares it with another. */
public abstract class EglHolder {
}
