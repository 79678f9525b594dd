/*
 * Sets up EGL through the static android.opengl EGL14 API. The constructor initializes the default
 * display and tries a GLES3 context when flag bit 2 is set; if that bit is clear or the attempt
 * fails, it creates a GLES2 context, retrying once on EGL_BAD_CONFIG below API 21. Configs are
 * RGBA8888 and, with flag bit 1, recordable. Window surfaces are created with the chosen config
 * and wrapped in Egl14Surface, and the EglCore overrides unwrap them and act on the held display
 * and context. release tears everything down and resets the fields; finalize only logs a warning
 * when release was skipped.
 */
package egl.egl14;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;
import android.util.Log;

import com.renvozo.library.deviceinfo.gles.exception.MTEglCheckRuntimeException;

import app.player.system.PlayerLog;
import app.player.media.core.egl.EglCore;
import app.player.media.core.egl.EglHolder;
import app.player.media.core.egl.EglSurfaceHolder;

@TargetApi(17)
public class Egl14Core extends EglCore {

    private static final String TAG = "EglCore14Impl";

    /**
     * The EGL14 display
     */
    public EGLDisplay display;

    /**
     * The EGL14 context
     */
    public Egl14ContextHolder contextHolder;

    /**
     * The EGL14 config
     */
    public EGLConfig config;

    public Egl14Core(EglHolder sharedHolder, int flags) {
        // A non-null holder must be an Egl14ContextHolder or the cast throws; null gives an
        // unshared context.
        this(sharedHolder == null ? null : ((Egl14ContextHolder) sharedHolder).getContext(), flags);
    }

    public Egl14Core(EGLContext sharedContext, int flags) {
        display = EGL14.EGL_NO_DISPLAY;
        contextHolder = new Egl14ContextHolder();
        if (display != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major and minor versions are written into slots 0 and 1 of the same array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flags & 2) != 0) {
            EGLConfig config = chooseConfig(flags, 3);
            if (config != null) {
                int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE };
                EGLContext context = EGL14.eglCreateContext(display, config, sharedContext, attrib_list, 0);
                // Only a clean eglGetError accepts the GLES3 context; otherwise the holder stays
                // EGL_NO_CONTEXT and the GLES2 path runs.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    this.config = config;
                    contextHolder.setContext(context);
                }
            }
        }

        // Runs when flag bit 2 is clear, when no GLES3 config was returned, or when the GLES3
        // context failed.
        if (contextHolder.isContextNull()) {
            EGLConfig config = chooseConfig(flags, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            EGLContext context = EGL14.eglCreateContext(display, config, sharedContext, attrib_list, 0);
            // checkEglError throws only for EGL_BAD_CONFIG; any other error is logged and the
            // context is kept.
            try {
                checkEglError("eglCreateContext");
            } catch (MTEglCheckRuntimeException e) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.error("eglCreateContext error! " + e.getEglErrorCode(), e);
                }

                // Below API 21, retry once with an explicit renderable type on EGL_BAD_CONFIG
                if (e.getEglErrorCode() == EGL14.EGL_BAD_CONFIG
                        && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Repeats the choice with addRenderableType on. The retry checks the returned
                    // context directly instead of calling checkEglError.
                    config = chooseConfigWithFallback(flags, 2, true);
                    if (config == null) {
                        throw new RuntimeException("Unable to find a suitable EGLConfig");
                    }
                    context = EGL14.eglCreateContext(display, config, sharedContext, attrib_list, 0);
                    if (context == null || context == EGL14.EGL_NO_CONTEXT) {
                        throw new RuntimeException("unable to create EGL14 context");
                    }
                } else {
                    // EGL_BAD_CONFIG on API 21 and later, or any thrown code on the retry path's
                    // precondition failing, is rethrown to the caller.
                    throw e;
                }
            }
            this.config = config;
            contextHolder.setContext(context);
        }
        int[] values = new int[1];
        EGL14.eglQueryContext(display, contextHolder.getContext(), EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged(TAG, "EGLContext created, client version " + values[0]);
        }
    }

    /**
     * For KECV 2, drops the list's last slot and appends EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT
     * and EGL_NONE. For the 13-entry list from chooseConfigWithFallback, slots 0 to 11 are copied
     * and the new entries land at 12, 13 and 14. Other KECV values return the input unchanged.
     */
    public final int[] addRenderableType(int[] configSpec, int KECV) {
        int[] newConfigSpec;
        int renderableTypeIndex;
        switch (KECV) {
        case 2:
            newConfigSpec = new int[configSpec.length + 2];
            renderableTypeIndex = configSpec.length - 1;
            System.arraycopy(configSpec, 0, newConfigSpec, 0, renderableTypeIndex);
            newConfigSpec[renderableTypeIndex] = EGL14.EGL_RENDERABLE_TYPE;
            newConfigSpec[renderableTypeIndex + 1] = EGL14.EGL_OPENGL_ES2_BIT;
            newConfigSpec[renderableTypeIndex + 2] = EGL14.EGL_NONE;
            break;
        default:
            newConfigSpec = configSpec;
        }

        return newConfigSpec;
    }

    /**
     * The plain path used first by the constructor, without the appended renderable type.
     */
    public final EGLConfig chooseConfig(int flags, int KECV) {
        return chooseConfigWithFallback(flags, KECV, false);
    }

    /**
     * Builds an RGBA8888 list with a renderable type chosen by KECV and asks EGL for at most one
     * matching config. Returns null when eglChooseConfig fails. When the call succeeds with no
     * match, configs[0] stays null, so the callers' null checks cover both cases.
     */
    public final EGLConfig chooseConfigWithFallback(int flags, int KECV, boolean addRenderableType) {
        // 68 is EGL_OPENGL_ES3_BIT_KHR | EGL_OPENGL_ES2_BIT
        int[] attribList = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE,
                KECV >= 3 ? 68 : EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE, 0,
                /* placeholder for recordable [@-3] */
                EGL14.EGL_NONE };
        // The list has 13 slots, so this writes slot 10 (the first EGL_NONE) and slot 11, moving
        // the terminator to slot 12. Without flag bit 1, the list ends at slot 10.
        if ((flags & 1) != 0) {
            // 12610 is EGL_RECORDABLE_ANDROID
            attribList[attribList.length - 3] = 12610;
            attribList[attribList.length - 2] = 1;
        }

        if (addRenderableType) {
            attribList = addRenderableType(attribList, KECV);
        }

        EGLConfig[] configs = new EGLConfig[1];

        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "unable to find RGB8888 / " + KECV + " EGLConfig");
            }
            return null;
        }
        return configs[0];
    }

    @Override
    public int checkEglError(String msg) {
        int error;
        // The constructor's catch block relies on the thrown exception carrying this error code.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            if (error == EGL14.EGL_BAD_CONFIG) {
                MTEglCheckRuntimeException e = new MTEglCheckRuntimeException(error, msg + ": EGL error: 0x"
                        + Integer.toHexString(error));
                throw e;
            } else {
                Log.e(TAG, "checkEglError:" + error + " msg:" + msg + ": EGL error: " + "0x"
                        + Integer.toHexString(error));
            }
        }
        return error;
    }

    @Override
    public EglSurfaceHolder createSurfaceWrapper(Object surface) {
        return new Egl14Surface(createWindowSurface(surface));
    }

    @Override
    public boolean makeCurrent(EglSurfaceHolder surface) {
        return makeSurfaceCurrent(((Egl14Surface) surface).getSurface());
    }

    @Override
    public int querySurface(EglSurfaceHolder surface, int attrib) {
        return querySurfaceAttrib(((Egl14Surface) surface).getSurface(), attrib);
    }

    @Override
    public void release() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "[EGLLifecycle] EglCore release:" + this);
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (!EGL14.eglDestroyContext(display, contextHolder.getContext())) {
                PlayerLog.errorTagged(TAG, "display:" + display + " context: " + contextHolder + " tid="
                        + Long.toString(Thread.currentThread().getId()));
            }
            // eglReleaseThread is skipped on Samsung devices with API 19 or lower
            if (!("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                EGL14.eglReleaseThread();
            }
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        contextHolder.resetContext();
        config = null;
    }

    @Override
    public boolean destroySurface(EglSurfaceHolder surface) {
        return destroyEglSurface(((Egl14Surface) surface).getSurface());
    }

    @Override
    public boolean swapBuffers(EglSurfaceHolder surface) {
        return swapSurfaceBuffers(((Egl14Surface) surface).getSurface());
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (display != EGL14.EGL_NO_DISPLAY) {
                // We're limited here -- finalizers don't run on the thread
                // that holds the EGL state, so if a surface or context is
                // still current on another thread we can't fully release it
                // here. Exceptions thrown from here are quietly discarded.
                // Complain in the log file that something is wrong.
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn(TAG, "[EGLLifecycle] EglCore WARNING: EglCore was not explicitly"
                            + " released" + " -- state may be leaked:" + this);
                }
            }
        } finally {
            super.finalize();
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        // Uses the config stored by the constructor; the attribute list holds only EGL_NONE.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        // Needed because checkEglError returns instead of throwing for errors other than
        // EGL_BAD_CONFIG.
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public boolean makeSurfaceCurrent(EGLSurface eglSurface) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            // called makeCurrent() before create?
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "NOTE: makeCurrent w/o display");
            }
        }
        // Uses the same surface for drawing and reading. Without a display it only logs, then
        // still makes the call and returns its result.
        return EGL14.eglMakeCurrent(display, eglSurface, eglSurface, contextHolder.getContext());
    }

    public int querySurfaceAttrib(EGLSurface eglSurface, int attrib) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, eglSurface, attrib, value, 0);
        return value[0];
    }

    public boolean destroyEglSurface(EGLSurface eglSurface) {
        return EGL14.eglDestroySurface(display, eglSurface);
    }

    public boolean swapSurfaceBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }
}
