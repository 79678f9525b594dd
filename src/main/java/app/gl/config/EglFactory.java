package app.gl.config;

import android.os.Build;

import egl.surface.egl10.EglHelper10;
import egl.surface.egl14.EglHelper14;

public abstract class EglFactory {
    abstract public RenderSurface createSurface(int width, int height);


    abstract public boolean makeCurrent(RenderSurface surface);

    abstract public void terminate();

    abstract public boolean destroySurface(RenderSurface egl14Surface);

    /** The context holder that another factory's Builder takes as sharedContext. */
    abstract public ContextBase getSurface();

    /** A window surface for a Surface or SurfaceTexture, on this display and config. */
    abstract public RenderSurface createWindowSurface(Object nativeWindow);

    abstract public boolean swapBuffers(RenderSurface surface);

    /** A surface attribute such as its width or height. */
    abstract public int querySurface(RenderSurface surface, int what);

    /** Sets the timestamp (ns) of the next swap on a window surface that feeds an encoder. */
    public boolean setPresentationTime(RenderSurface surface, long nsecs) {
        return false;
    }

    /** The last EGL error of this thread. */
    public int getEglResult() {
        return android.opengl.EGL14.eglGetError();
    }

    public static class Builder {
        public int version;
        public ContextBase sharedContext;

        /**
         * API 17 and above get EglHelper14, older devices EglHelper10. sharedContext, if set, must
         * be the holder type of that same helper or the constructor cast fails. version is passed
         * on as the helper's flag.
         */
        public EglFactory build() {
            EglFactory eglHelper = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                eglHelper = new EglHelper14(sharedContext, version);
            } else {
                eglHelper = new EglHelper10(sharedContext, version);
            }

            return eglHelper;
        }
    }
}
