/*
 * Sets up OpenGL ES rendering through android.opengl.EGL14; EglFactory.Builder chooses it from API
 * 17 and passes its version field as flag. The constructor initializes the default display, tries
 * a GLES3 context when flag has the 2 bit, and otherwise creates a GLES2 context, retrying once
 * with an extended config list when an older platform reports EGL_BAD_CONFIG. The chosen config
 * and the held context are then used by every surface method, which wraps handles in EglSurface14.
 * Unlike the EGL10 helper it can set presentation times and ask for recordable configs.
 */
package egl.surface.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import app.gl.config.ContextBase;
import app.gl.config.EglFactory;
import app.gl.config.RenderSurface;

import com.renvozo.library.deviceinfo.gles.exception.MTEglCheckRuntimeException;

@TargetApi(17)
public class EglHelper14 extends EglFactory {
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLConfig config;
    public EglContextHolder14 contextHolder = new EglContextHolder14();

    public EglHelper14(ContextBase sharedContext, int flag) {
        // A shared context must come from another EglHelper14, since the cast throws
        // ClassCastException for any other ContextBase.
        this(sharedContext == null ? null : ((EglContextHolder14) sharedContext).getEglContext(), flag);
    }

    @Override
    public ContextBase getSurface() {
        return contextHolder;
    }

    @Override
    public RenderSurface createSurface(int width, int height) {
        return new EglSurface14(createPbufferSurface(width, height));
    }

    @Override
    public boolean makeCurrent(RenderSurface surface) {
        return makeSurfaceCurrent(((EglSurface14) surface).getEglSurface());
    }

    @Override
    public void terminate() {
        // Order matters: unbind, destroy the context, release this thread's EGL state, then
        // terminate the display; with display already EGL_NO_DISPLAY only the fields reset.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, contextHolder.getEglContext());
            // eglReleaseThread is skipped on Samsung devices up to API 19
            if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER) || (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)) {
                EGL14.eglReleaseThread();
            }
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        contextHolder.clear();
        config = null;
    }

    @Override
    public RenderSurface createWindowSurface(Object nativeWindow) {
        // Offset 0 is where the attribute list starts in the array; the list holds only EGL_NONE.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, nativeWindow,
            new int[]{EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return new EglSurface14(eglSurface);
    }

    @Override
    public boolean swapBuffers(RenderSurface surface) {
        return EGL14.eglSwapBuffers(display, ((EglSurface14) surface).getEglSurface());
    }

    @Override
    public boolean setPresentationTime(RenderSurface surface, long nsecs) {
        // Overrides the base version, which always returns false; EGL's result is returned as is.
        return android.opengl.EGLExt.eglPresentationTimeANDROID(display, ((EglSurface14) surface).getEglSurface(), nsecs);
    }

    @Override
    public int querySurface(RenderSurface surface, int what) {
        int[] value = new int[1];
        // A failed query leaves value[0] at 0, which is what gets returned.
        EGL14.eglQuerySurface(display, ((EglSurface14) surface).getEglSurface(), what, value, 0);
        return value[0];
    }

    @Override
    public boolean destroySurface(RenderSurface surface) {
        return destroyEglSurface(((EglSurface14) surface).getEglSurface());
    }

    /**
     * Checks for EGL errors. Throws an exception if an error has been raised.
     */
    public final void checkEglError(String msg) {
        int error;
        // Reading the error also resets this thread's error to EGL_SUCCESS, so each check sees
        // only errors raised since the previous read.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new MTEglCheckRuntimeException(error,
                msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    public EGLSurface createPbufferSurface(int width, int height) {
        int[] surfaceAttribs = new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height,
            EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        } else {
            return eglSurface;
        }
    }

    @Override
    public void finalize() throws Throwable {
        try {
            EGLDisplay noDisplay = EGL14.EGL_NO_DISPLAY;
        } finally {
            super.finalize();
        }
    }

    /**
     * Same splice as the EGL10 helper: for glVersion 2 the trailing EGL_NONE becomes an
     * EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT pair plus a new EGL_NONE, so the 13-entry list from
     * chooseConfigWithFallback becomes 15 entries.
     */
    public final int[] addRenderableTypeAttribute(int[] attributes, int glVersion) {
        if (glVersion != 2) {
            return attributes;
        }
        int len = attributes.length;
        int[] newAttributes = new int[len + 2];
        System.arraycopy(attributes, 0, newAttributes, 0, len - 1);

        newAttributes[len - 1] = EGL14.EGL_RENDERABLE_TYPE;
        newAttributes[len] = EGL14.EGL_OPENGL_ES2_BIT;
        newAttributes[len + 1] = EGL14.EGL_NONE;
        return newAttributes;
    }

    /**
     * Plain selection without the extended attribute list.
     */
    public final EGLConfig chooseConfig(int flag, int glVersion) {
        return chooseConfigWithFallback(flag, glVersion, false);
    }

    public final EGLConfig chooseConfigWithFallback(int flag, int glVersion, boolean compatFallback) {
        // Any glVersion of 3 or more requests the GLES3 renderable type; everything else asks for
        // GLES2 only.
        boolean wantOpenGLES3 = glVersion >= 3;
        // bit 1 of the flag requests a recordable config
        boolean wantRecordable = (flag & 1) != 0;

        // 68 = EGL_OPENGL_ES3_BIT_KHR | EGL_OPENGL_ES2_BIT
        int renderableType = wantOpenGLES3 ? 68 : EGL14.EGL_OPENGL_ES2_BIT;

        // Asks for 8-bit red, green, blue and alpha; slots 10 and 11 are a spare pair whose
        // EGL_NONE ends the list early unless the recordable pair overwrites it.
        int[] configAttrib = new int[]{EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableType,
            EGL14.EGL_NONE, 0,
            EGL14.EGL_NONE};
        if (wantRecordable) {
            // EGL_RECORDABLE_ANDROID
            configAttrib[10] = 12610;
            configAttrib[11] = 1;
        }

        if (compatFallback) {
            configAttrib = addRenderableTypeAttribute(configAttrib, glVersion);
        }

        // At most one config is requested, the first in EGL's sort order; when none match, the
        // call succeeds with a count of 0 and configs[0] stays null, so null is returned.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // A failed call also returns null, leaving callers to decide: the GLES3 step just moves
        // on, the GLES2 step throws.
        if (!EGL14.eglChooseConfig(display, configAttrib, 0, configs, 0,
            configs.length, numConfig, 0)) {
            return null;
        }
        return configs[0];
    }

    public boolean makeSurfaceCurrent(EGLSurface surface) {
        return EGL14.eglMakeCurrent(display, surface, surface, contextHolder.getEglContext());
    }

    public boolean destroyEglSurface(EGLSurface surface) {
        return EGL14.eglDestroySurface(display, surface);
    }

    /**
     * Runs display setup, the GLES3 attempt, then the GLES2 fallback in that order; the holder's
     * empty state is what tells the GLES2 step whether GLES3 succeeded.
     */
    public EglHelper14(EGLContext shareEglContext, int flag) {
        if (display != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }
        if (shareEglContext == null) {
            // A null share becomes EGL_NO_CONTEXT, meaning the new context shares nothing.
            shareEglContext = EGL14.EGL_NO_CONTEXT;
        }

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // Writes the major version to version[0] and the minor to version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flag & 2) != 0) {
            // The flag is passed through, so a recordable request also applies to the GLES3
            // config.
            EGLConfig config = chooseConfig(flag,3);
            if (config != null) {
                EGLContext context =
                    EGL14.eglCreateContext(display, config, shareEglContext, new int[]{
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE},
                        0);
                // The context is kept only when no error follows creation; otherwise the holder
                // stays empty and the GLES2 step runs.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    this.config = config;
                    contextHolder.setEglContext(context);
                }
            }
        }

        // Try to get a GLES2 context, if we didn't get a GLES3 context.
        if (contextHolder.isNoContext()) {
            EGLConfig config = chooseConfig(flag,2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            // Kept in a variable so the retry below uses the same GLES2 context attributes.
            int[] attrib2_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext context =
                EGL14.eglCreateContext(display, config, shareEglContext, attrib2_list, 0);
            try {
                checkEglError("eglCreateContext");
            } catch (MTEglCheckRuntimeException e) {
                e.printStackTrace();
                // Only EGL_BAD_CONFIG below API 21 gets one retry with the extended config list;
                // any other error, or a failure of the retry itself, leaves the constructor as an
                // exception.
                if (e.getEglErrorCode() == EGL14.EGL_BAD_CONFIG
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    config = chooseConfigWithFallback(flag,2,true);
                    if (config == null) {
                        throw new RuntimeException("Unable to find a suitable EGLConfig");
                    }
                    context =
                        EGL14.eglCreateContext(display, config, shareEglContext, attrib2_list, 0);
                    checkEglError("eglCreateContext");
                } else {
                    throw e;
                }
            }

            // Reached only with a created context, from either the first attempt or the retry.
            this.config = config;
            contextHolder.setEglContext(context);
        }

        // Confirm with query.
        int[] values = new int[1];
        EGL14.eglQueryContext(display, contextHolder.getEglContext(), EGL14.EGL_CONTEXT_CLIENT_VERSION,
            values, 0);
    }
}
